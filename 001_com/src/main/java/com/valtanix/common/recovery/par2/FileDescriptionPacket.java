/*
 * Parses the description of one file in a recovery set. load reopens the containing file, seeks
 * past the 64-byte header at the packet's offset and reads the body into the id, the whole-file
 * MD5, the MD5 of the file's first 16 KiB, the size and the name. setInputFileSlicceChecksums
 * links the checksum packet that carries per-slice hashes for the same file. Equality adds fileId
 * to Packet's header comparison, so load must run before instances are compared by id or kept in
 * hashed collections.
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
 * Data structure for a single FileDescriptionPacket.
 * 
 */
public class FileDescriptionPacket extends Packet
{
    private static final Logger log
    = Logger.getLogger( FileDescriptionPacket.class );

    private Md5Hash fileId;
    private Md5Hash fileMd5Hash;
    private Md5Hash first16kMd5Hash;
    private long fileSize;
    private String fileName;

    /**
     * Stays null until setInputFileSlicceChecksums is called.
     */
    private InputFileSliceChecksumPacket inputFileSliceChecksumPacket;

    public FileDescriptionPacket(
            File containingFile,
            long fileOffset,
            PacketHeader packetHeader )
    {
        super( containingFile, fileOffset, packetHeader );
    }

    public void setInputFileSlicceChecksums(
            InputFileSliceChecksumPacket inputFileSliceChecksumPacket )
    {
        this.inputFileSliceChecksumPacket = inputFileSliceChecksumPacket;
    }

    public InputFileSliceChecksumPacket getInputFileSliceChecksumPacket()
    {
        return inputFileSliceChecksumPacket;
    }

    public Md5Hash getFileMd5Hash()
    {
        return fileMd5Hash;
    }

    public Md5Hash getFirst16kMd5Hash()
    {
        return first16kMd5Hash;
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
            // The body is everything after the header. With a packet length of 132, 132 - 64 = 68
            // bytes are read: 56 for the three hashes and the size, and 12 for the name.
            ByteBuffer bb = ByteBuffer.allocate( ( int )packetHeader
                    .getLength() - PacketHeader.SIZE_BYTES );
            // Multi-byte fields are little-endian, which governs the getLong for fileSize.
            bb.order( ByteOrder.LITTLE_ENDIAN );
            fileChannel.read( bb );
            bb.flip();

            fileId = new Md5Hash( 16 );
            bb.get( fileId.getHashArray() );

            fileMd5Hash = new Md5Hash( 16 );
            bb.get( fileMd5Hash.getHashArray() );

            first16kMd5Hash = new Md5Hash( 16 );
            bb.get( first16kMd5Hash.getHashArray() );

            fileSize = bb.getLong();

            // The name has no length field of its own; it runs to the end of the body.
            byte[] fileNameBytes = new byte[bb.remaining()];
            bb.get( fileNameBytes );
            // If there are trailing zeros, lets get rid of them:
            if ( fileNameBytes[fileNameBytes.length - 1] == 0 )
            {
                fileName = new String( fileNameBytes, 0,
                        fileNameBytes.length - 1 );
            }
            else
            {
                fileName = new String( fileNameBytes );
            }
            // String.trim drops every leading and trailing character at or below a space, NUL
            // included, so zero padding beyond the single byte cut above is removed here.
            fileName  = fileName.trim();
            if ( log.isDebugEnabled() )
                log.debug( "Loaded FileDescriptionPacket for file: "
                        + fileName + " of size: " + fileSize );
        }
        catch ( FileNotFoundException e )
        {
            // Wrapped as RecoveryException, which propagates without a throws clause; the finally
            // block still closes the channel.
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

    public String getFileName()
    {
        return fileName;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((fileId == null) ? 0 : fileId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Packet.equals has already checked null, the runtime class and the header, so obj is
        // non-null and of this class past this point.
        if ( !super.equals(obj) )
            return false;
        if (getClass() != obj.getClass())
            return false;
        FileDescriptionPacket other = (FileDescriptionPacket) obj;
        if (fileId == null) {
            if (other.fileId != null)
                return false;
        } else if (!fileId.equals(other.fileId))
            return false;
        return true;
    }
}
