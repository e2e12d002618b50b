/*
 * Parses the per-slice checksums of one input file. load seeks past the 64-byte header at the
 * packet's offset, then reads the file id followed by one MD5 and one CRC32 per slice, in slice
 * order. The getters expose the filled arrays directly, with index i holding slice i. Equality
 * adds the file id to Packet's header comparison, so results depend on load having run.
 */
package com.valtanix.common.recovery.par2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

/**
 * Data structure for a single InputFileSliceChecksumPacket.
 * an InputFileSliceChecksumPacket has a fileId and a list of slicechecksums
 *
 */
public class InputFileSliceChecksumPacket extends Packet
{
    private static final Logger log
    = Logger.getLogger( InputFileSliceChecksumPacket.class );

    private Md5Hash fileId;
    /**
     * CRC32 values held unsigned in a long, each between 0 and 4294967295.
     */
    private long[] sliceCrc32s;
    private Md5Hash[] sliceHashes;

    public InputFileSliceChecksumPacket(
            File containingFile,
            long fileOffset,
            PacketHeader packetHeader )
    {
        super( containingFile, fileOffset, packetHeader );
    }

    @Override
    public void load()
    {
        FileChannel fileChannel = null;

        try
        {
            fileChannel = new FileInputStream( containingFile ).getChannel();
            fileChannel.position( fileOffset
                    + PacketHeader.SIZE_BYTES );
            ByteBuffer bb = ByteBuffer.allocate( ( int )packetHeader
                    .getLength() - PacketHeader.SIZE_BYTES );
            bb.order( ByteOrder.LITTLE_ENDIAN );
            fileChannel.read( bb );
            bb.flip();

            fileId = new Md5Hash( 16 );
            bb.get( fileId.getHashArray() );

            // With a 76-byte body, 60 bytes follow the id, which gives 3 slices; any remainder
            // under 20 bytes is ignored.
            int nrOfSlices = bb.remaining() / 20; // 16 byte MD5 + 4 byte CRC32 per slice

            sliceCrc32s = new long[nrOfSlices];
            sliceHashes = new Md5Hash[nrOfSlices];

            for ( int i = 0; i < nrOfSlices; i++ )
            {
                Md5Hash tempHash = new Md5Hash( 16 );
                bb.get( tempHash.getHashArray() );
                sliceHashes[i] = tempHash;
                // Java has no unsigned ints so we use long here to avoid overrun and
                // show that it is not signed ;-)
                long crc32 = bb.getInt() & 0xFFFFFFFFL;
                sliceCrc32s[i] = crc32;
            }

            log.debug("Loaded " + nrOfSlices + " slice checksums");
        }
        catch ( FileNotFoundException e )
        {
            throw new RecoveryException( e );
        }
        catch ( IOException e )
        {
            throw new RecoveryException( e );
        }
        finally
        {
            if ( null != fileChannel )
                try {
                    fileChannel.close();
                }
                catch (IOException e)
                {
                    throw new RecoveryException(e);
                }
        }
        return;
    }

    public Md5Hash getFileId()
    {
        return fileId;
    }

    /**
     * Returns the internal array rather than a copy, so a caller's changes are seen by this
     * packet.
     */
    public long[] getSliceCrc32s()
    {
        return sliceCrc32s;
    }

    public Md5Hash[] getSliceHashes()
    {
        return sliceHashes;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((fileId == null) ? 0 : fileId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if ( !super.equals(obj) )
            return false;
        if (getClass() != obj.getClass())
            return false;
        InputFileSliceChecksumPacket other = (InputFileSliceChecksumPacket) obj;
        if (fileId == null)
        {
            if (other.fileId != null)
                return false;
        } else if (!fileId.equals(other.fileId))
            return false;
        return true;
    }
}
