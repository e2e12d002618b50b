package com.valtanix.common.recovery.par2;

import java.util.Arrays;

/**
 * A 16-byte MD5 value as read from a PAR2 packet or computed from a file. Equal by content.
 */
public class Md5Hash
{
    private final byte[] hash;

    /**
     * Creates a zero-filled hash, to be filled through getHashArray().
     */
    public Md5Hash( int length )
    {
        this( new byte[length] );
    }

    public Md5Hash( byte[] digest )
    {
        this.hash = digest;
    }

    /**
     * @return the live array, so filling it fills this hash
     */
    public byte[] getHashArray()
    {
        return hash;
    }

    public boolean equalsMessageDigest( byte[] digest )
    {
        return Arrays.equals( hash, digest );
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode( hash );
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof Md5Hash && Arrays.equals( hash, ( ( Md5Hash )obj ).hash );
    }

    /**
     * @return the hash as lower-case hex digits
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for ( byte b : hash )
        {
            sb.append( Character.forDigit( ( b >> 4 ) & 0xf, 16 ) ).append( Character.forDigit( b & 0xf, 16 ) );
        }
        return sb.toString();
    }
}
