/*
 * Parses the packet that sets the recovery set's shape. load seeks past the 64-byte header, then
 * reads the slice size, a file count and that many 16-byte file ids, all little-endian.
 * getSliceSize and getRecoverySetFileIds return the parsed values, which stay zero or null until
 * load runs. Equality is Packet's header comparison.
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
 * Data structure for a single MainPacket.
 * 
 */
public class MainPacket extends Packet
{
    private static final Logger log = Logger.getLogger( MainPacket.class );

    /**
     * Read as a signed 64-bit little-endian value straight from the body.
     */
    private long sliceSize;
    private int numberOfFilesInRecoverySet;
    private Md5Hash[] recoverySetFileIds;
    private byte[][] nonRecoverySetFileIds;

    public MainPacket( File containingFile, long fileOffset,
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
            sliceSize = bb.getLong();
            numberOfFilesInRecoverySet = bb.getInt();
            // Bounds the count by the bytes left, so a bad count fails here instead of allocating
            // a huge array or reading past the buffer. With 32 bytes left at most 2 ids fit, and a
            // negative count is refused.
            if ( numberOfFilesInRecoverySet < 0
                    || numberOfFilesInRecoverySet > bb.remaining() / 16 )
                throw new RecoveryException(
                        "Invalid number of files in recovery set: "
                                + numberOfFilesInRecoverySet );
            recoverySetFileIds = new Md5Hash[numberOfFilesInRecoverySet];

            for ( int i = 0; i < numberOfFilesInRecoverySet; i++ )
            {
                Md5Hash fileId = new Md5Hash( 16 );
                bb.get( fileId.getHashArray() );

                recoverySetFileIds[i] = fileId;
            }

            if ( log.isDebugEnabled() )
                log.debug( "Loaded MainPacket, slice size: " + sliceSize );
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

    /**
     * Returns the internal array itself.
     */
    public Md5Hash[] getRecoverySetFileIds()
    {
        return recoverySetFileIds;
    }

    public long getSliceSize()
    {
        return sliceSize;
    }
}
