/*
 * Reads or writes a fixed-length region of a file channel as a stream of 16-bit little-endian
 * words, with one single byte at the end when the length is odd. One ByteBuffer is used either for
 * reading (32 KiB, refilled by fillBuffer) or for writing (8 KiB, flushed by writeBuffer).
 * positionInSlice tracks logical progress and bufferOffsetInFile tracks where the buffer sits in
 * the file. Each seek and transfer holds the channel's lock because the channel position is shared
 * state. close flushes pending writes and drops the buffer.
 */
package com.valtanix.common.recovery.reedsolomon;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.NonWritableChannelException;

import org.apache.log4j.Logger;

public class FileBackedSliceData implements SliceData
{

	private static final Logger log = Logger
			.getLogger( FileBackedSliceData.class );

	private static final int WRITE_BUFFER_SIZE_BYTES = 8 * 1024;
	private static final int READ_BUFFER_SIZE_BYTES = 32 * 1024;

	private final FileChannel fileChannel;
	private final long fileOffset;
	private final long length;

	private ByteBuffer buffer;

	// the file offset of the buffer
	private long bufferOffsetInFile;

	/*
	 * The logical position of the slice 'block' from the start of the slice.
	 * The file offset will be this plus the fileOffset.
	 */
	private long positionInSlice;

	/**
	 * The fileChannel and fileOffset of the slice data, and its length in
	 * bytes.
	 */
	public FileBackedSliceData( FileChannel fileChannel, long fileOffset,
			long length )
	{
		this.fileChannel = fileChannel;
		this.fileOffset = fileOffset;
		this.length = length;
	}

	public long getLength()
	{
		return length;
	}

	public int get() throws IOException
	{
		// Reads past the end of the slice yield 0 as padding instead of failing.
		if ( this.positionInSlice >= length )
		{
			return 0;
		}
		// Refill when fewer than two bytes are left, so a word is never split across a refill
		// boundary.
		if ( buffer == null || buffer.remaining() < 2 )
		{
			fillBuffer();
		}
		if ( buffer.remaining() >= 2 )
		{
			positionInSlice += 2;
			return buffer.getShort() & 0xffff;
		}
		else if ( buffer.remaining() == 1 )
		{
			positionInSlice += 1;
			// read as an unsigned byte
			int get = buffer.get();
			// Turns the signed byte into 0..255, for example -1 becomes 255.
			if ( get < 0 )
				get += 256;
			return get;
		}
		else
		{
			return 0;
		}
	}

	public void put( int value )
	{
		if ( this.positionInSlice >= length )
		{
			return;
		}
		// On the first put this only allocates the buffer; after that it flushes once fewer than
		// two bytes of space remain.
		if ( buffer == null || buffer.remaining() < 2 )
		{
			writeBuffer();
		}
		// Decides by bytes left in the slice, so a slice of length 5 takes words, words, then one
		// byte.
		if ( length - positionInSlice >= 2 )
		{
			// The short cast keeps only the low 16 bits of the value.
			buffer.putShort( ( short ) ( value & 0xffFFFF ) );
			positionInSlice += 2;
		}
		else if ( length - positionInSlice == 1 )
		{
			// only 1 bytes left
			buffer.put( ( byte ) value );
			positionInSlice += 1;
		}
	}

	public boolean hasAvailable()
	{
		return this.positionInSlice < length;
	}

	public void close()
	{
		try
		{
			// Flushes whatever put has buffered; on a slice that was only read, writing to a
			// read-only channel throws and is ignored below.
			writeBuffer();
		}
		catch ( NonWritableChannelException e )
		{
			// A read-only slice (input or recovery data) has nothing to write back.
		}
		finally
		{
			buffer = null;
		}
	}

	public void closeChannel()
	{
		try
		{
			if ( fileChannel != null )
				fileChannel.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void fillBuffer() throws IOException
	{
		if ( buffer == null )
		{
			// first time
			buffer = ByteBuffer.allocate( READ_BUFFER_SIZE_BYTES );
			buffer.order( ByteOrder.LITTLE_ENDIAN );
			bufferOffsetInFile = fileOffset;
		}
		// Moves the file offset past the bytes already consumed, and compact keeps any unread
		// bytes at the front.
		bufferOffsetInFile += buffer.position();
		if ( buffer.position() != 0 )
			buffer.compact();
		// Caps the read at the bytes left in the slice, for example length 10 at position 0 limits
		// the buffer to 10.
		if ( buffer.remaining() > length - positionInSlice )
		{
			buffer.limit( ( int ) ( length - positionInSlice ) );
		}
		// Seek and read must happen together, because other slices may move the same channel's
		// position.
		synchronized ( fileChannel )
		{
			fileChannel.position( bufferOffsetInFile );
			fileChannel.read( buffer );
		}
		buffer.flip();
	}

	private void writeBuffer()
	{
		// The first call only allocates and records the start offset, and there is nothing to
		// write yet.
		if ( buffer == null )
		{
			// first time
			buffer = ByteBuffer.allocate( WRITE_BUFFER_SIZE_BYTES );
			buffer.order( ByteOrder.LITTLE_ENDIAN );
			bufferOffsetInFile = fileOffset;
			return;
		}
		buffer.flip();
		// Never writes beyond the slice end, measured from how far the file offset has already
		// advanced.
		if ( buffer.remaining() > length - ( bufferOffsetInFile - fileOffset ) )
		{
			buffer
					.limit( ( int ) ( length - ( bufferOffsetInFile - fileOffset ) ) );
		}
		try
		{
			synchronized ( fileChannel )
			{
				fileChannel.position( bufferOffsetInFile );
				fileChannel.write( buffer );
				// Later flushes continue where this write stopped.
				bufferOffsetInFile = fileChannel.position();
			}
		}
		catch ( IOException e )
		{
			// Empties the buffer before rethrowing; the failure is made unchecked because put and
			// close declare no IOException.
			buffer.clear();
			throw new IllegalStateException( "Failed to write slice data", e );
		}
		buffer.clear();
	}

	public long getReadEstimate()
	{
		// Counts 16-bit words, for example a length of 10 bytes gives 5.
		return this.length / 2;
	}

}
