/*
 * Reads and checks the fixed 64-byte header that starts every packet, then verifies the packet's
 * stored MD5 over the rest of the packet before accepting it. read fills the fields in stream
 * order, and after a successful read the channel sits just past the end of the packet, so the
 * caller can read the next header straight away. SIZE_BYTES gives other classes the body offset
 * and length. Equality and hashing cover all four parsed fields.
 */
package com.valtanix.common.recovery.par2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/*
 * PAR2 packet header layout:
 * Magic       PAR2\0PKT
 * Length      64-bit :   : Length of the entire packet.
 * MD5 Hash    128-bit:   : MD5 Hash of this packet.
 *                          Covers entire packet beginning from the Recovery Set ID.
 * Recovery Set ID 128-bit     The Recovery Set ID of the packet.
 * Type of Packet  16 * 8-bit  ASCII string identifying packet type
 */

public class PacketHeader
{

    private static final Logger log = Logger.getLogger( PacketHeader.class );

    /**
     * 8 magic + 8 length + 16 hash + 16 set id + 16 type = 64 bytes; the body length is the packet
     * length minus this.
     */
    public static final int SIZE_BYTES = 64;

    private static final byte[] magicSequence = new byte[]
        { 'P', 'A', 'R', '2', 0, 'P', 'K', 'T' };

    private long length;
    private Md5Hash md5Hash;
    private Md5Hash recoverySetId;
    private PacketType packetType;

    /**
     * Fields stay null or zero until read parses a header.
     */
    public PacketHeader()
    {}

    /**
     * Reads a packet header from the channel and verifies the MD5 hash
     * of the whole packet.
     *
     * @param fc channel positioned at the start of a packet
     * @return false if no packet header is found or the hash does not match
     */
    public boolean read(FileChannel fc)
    {
        ByteBuffer bb = ByteBuffer.allocate( SIZE_BYTES );
        bb.order( ByteOrder.LITTLE_ENDIAN );

        try
        {
            // Loops because one read may return fewer bytes. It stops once 64 bytes are in or read
            // returns -1 at end of file.
            while ( bb.hasRemaining() && fc.read( bb ) >= 0 )
            {}
            bb.flip();
            // A header cut off by end of file is reported as not found rather than as an error.
            if ( bb.remaining() < SIZE_BYTES )
                return false;

            byte[] magicTestSequence = new byte[magicSequence.length];
            bb.get( magicTestSequence );

            // On a mismatch the channel has still moved 64 bytes forward.
            if ( !Arrays.equals( magicTestSequence, magicSequence ) )
            {
                log
                        .debug( "Magic sequence match failure, not a packet header." );
                return false;
            }

            log.debug( "Magic sequence matches, found a packet header." );
            // Fields are assigned before the hash check, so a packet rejected below still leaves
            // its header values in this object.
            length = bb.getLong();
            md5Hash = new Md5Hash( 16 );
            bb.get( md5Hash.getHashArray() );

            recoverySetId = new Md5Hash( 16 );
            bb.get( recoverySetId.getHashArray() );

            byte[] packetTypeBytes = new byte[16];
            bb.get( packetTypeBytes );

            try
            {
                // The stored hash covers the set id, the type and the body, but not the magic, the
                // length or the hash field itself.
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                md5Digest.update(recoverySetId.getHashArray());
                md5Digest.update(packetTypeBytes);

                // Example: length 132 leaves 68 body bytes; 68 is under 1024, so the limit is cut
                // to 68 and one read covers it. A length of 64 or less hashes no body.
                long bytesRemaining = length - SIZE_BYTES;
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                while (bytesRemaining > 0)
                {
                    // Limiting the last chunk keeps the channel from reading into the next packet.
                    if (bytesRemaining < buffer.capacity())
                        buffer.limit((int) bytesRemaining);
                    int read = fc.read(buffer);
                    if (read < 0)
                        throw new RecoveryException("Unexpected end-of-file");
                    bytesRemaining -= read;
                    buffer.flip();
                    // flip exposes just the bytes this read put in, so each body byte is hashed
                    // once.
                    md5Digest.update(buffer);
                    buffer.clear();
                }

                // A hash mismatch rejects the packet, with the channel left at its end.
                if (!md5Hash.equalsMessageDigest(md5Digest.digest()))
                {
                    log.warn("Packet md5 hash does not match.");
                    return false;
                }
            } catch (NoSuchAlgorithmException e)
            {
                // Should never happen.
                throw new RecoveryException(e);
            }

            log.debug( "Packet md5 hash matches." );
            // Decodes all 16 type bytes as US-ASCII, padding included, before the lookup.
            String s = new String( packetTypeBytes, "US-ASCII" );
            packetType = PacketType.lookupByPacketTypeString( s );
            if ( log.isDebugEnabled() )
                log.debug( "Packet type string: " + s
                        + " look up returns: " + packetType );

        }
        catch ( IOException e )
        {
            // I/O failures become RecoveryException instead of a false return.
            throw new RecoveryException( e );
        }

        return true;
    }

    public long getLength()
    {
        return length;
    }

    public Md5Hash getRecoverySetId()
    {
        return recoverySetId;
    }

    public PacketType getPacketType()
    {
        return packetType;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit length into the int hash by XOR of its high and low halves.
        result = prime * result + (int) (length ^ (length >>> 32));
        result = prime * result + ( ( md5Hash == null ) ? 0 : md5Hash
                .hashCode() );
        result = prime * result + ( ( packetType == null ) ? 0 : packetType
                .hashCode() );
        result = prime * result + ( ( recoverySetId == null ) ? 0
                : recoverySetId.hashCode() );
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
        PacketHeader other = ( PacketHeader )obj;
        if ( length != other.length )
            return false;
        if ( md5Hash == null )
        {
            if ( other.md5Hash != null )
                return false;
        }
        else if ( !md5Hash.equals( other.md5Hash ) )
            return false;
        if ( packetType == null )
        {
            if ( other.packetType != null )
                return false;
        }
        else if ( !packetType.equals( other.packetType ) )
            return false;
        if ( recoverySetId == null )
        {
            if ( other.recoverySetId != null )
                return false;
        }
        else if ( !recoverySetId.equals( other.recoverySetId ) )
            return false;
        return true;
    }

}
