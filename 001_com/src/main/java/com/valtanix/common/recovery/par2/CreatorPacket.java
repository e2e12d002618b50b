/*
 * Holds a packet found at an offset in a containing file, with fields for a file id, two MD5
 * values, a size and a name; its identity rests on the file id bytes alone.
 */
package com.valtanix.common.recovery.par2;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class CreatorPacket extends Packet
{
    @SuppressWarnings("unused")
    private static final Logger log = Logger.getLogger( CreatorPacket.class );

    private byte[] fileId;
    private byte[] fileMd5Hash;
    private byte[] first16kMd5Hash;
    private long fileSize;
    private String fileName;

    public CreatorPacket(
            File containingFile,
            long fileOffset,
            PacketHeader packetHeader )
    {
        super( containingFile, fileOffset, packetHeader );
    }

    /**
     * Equality and hash use only fileId, not the header. Two instances whose fileId is null
     * compare equal and hash alike, because Arrays.equals and Arrays.hashCode both accept null.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode( fileId );
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        CreatorPacket other = ( CreatorPacket )obj;
        if ( !Arrays.equals( fileId, other.fileId ) )
            return false;
        return true;
    }
}
