/*
 * Base for parsed packets: it records the file holding a packet, the offset where the packet's
 * header starts, and the header already read. Subclasses override load to reopen the file, seek to
 * fileOffset plus the header size and parse the body; here load does nothing. Two packets are
 * equal when their runtime class and header match.
 */
package com.valtanix.common.recovery.par2;

import java.io.File;

public class Packet
    {
        protected File containingFile;
        protected long fileOffset;
        protected PacketHeader packetHeader;

        public Packet( File containingFile, long fileOffset,
                PacketHeader packetHeader )
        {
            this.containingFile = containingFile;
            this.fileOffset = fileOffset;
            this.packetHeader = packetHeader;
        }

        public PacketType getPacketType()
        {
            return packetHeader.getPacketType();
        }

        public void load()
        {
            return;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ( ( packetHeader == null ) ? 0
                    : packetHeader.hashCode() );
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
            Packet other = ( Packet )obj;
            if ( packetHeader == null )
            {
                if ( other.packetHeader != null )
                    return false;
            }
            else if ( !packetHeader.equals( other.packetHeader ) )
                return false;
            return true;
        }

        
        public String getContainingFileName()
        {
            // Returns the last name element only, not the full path.
            return containingFile.getName();
        }

    }
