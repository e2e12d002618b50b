/*
 * Arithmetic in a 4-bit binary field, built the same way as the 16-bit version from two 16-entry
 * log and antilog tables. add and subtract are XOR, and the other operations work on exponents
 * modulo 15.
 */
package com.valtanix.common.recovery.reedsolomon;

/**
 * 4 bit Galois field arithmetic
 */
public class GaloisField4 implements GaloisField
{

	/**
	 * XORed in when a doubled value sets bit 4, which keeps elements in 0..15.
	 */
	private final static int primitivePolynomial = 19;

	private final static int wordBits = 4;

	private final static int xToW = 1 << wordBits;
	private final static int xToWm1 = xToW - 1;

	private final int[] logTable = new int[ xToW ];
	private final int[] iLogTable = new int[ xToW ];

	public GaloisField4()
	{
		buildLogTables();
	}

	public int getLimit()
	{
		return xToWm1;
	}

	public int add( int a, int b )
	{
		return a ^ b;
	}

	public int subtract( int a, int b )
	{
		return a ^ b;
	}

	public int multiply( int a, int b )
	{
		if ( a == 0 || b == 0 )
			return 0;
		int aLog = logTable[ a ];
		int bLog = logTable[ b ];
		int sum = aLog + bLog;
		// For example logs 14 + 3 = 17 wrap to 2.
		if ( sum >= xToWm1 )
		{
			sum -= xToWm1;
		}
		return iLogTable[ sum ];

	}

	public int divide( int a, int b )
	{
		if ( a == 0 )
			return 0;
		if ( b == 0 )
			throw new ArithmeticException( "Divide by 0" );

		int logA = logTable[ a ];

		int logB = logTable[ b ];

		int log = logA - logB;
		if ( log < 0 )
			log += xToWm1;

		return iLogTable[ log ];
	}

	public int pow( int a, int b )
	{
		// A zero exponent returns 1 even when a is 0.
		if ( b == 0 )
			return 1;
		if ( a == 0 )
			return 0;

		int logA = logTable[ a ];
		long llog = ( long ) logA * ( long ) b;

		// reduce the log modulo xToWm1
		int log = ( int ) ( ( ( llog >> wordBits ) + ( llog & xToWm1 ) ) & 0xffFFffFF );
		if ( log >= xToWm1 )
			log -= xToWm1;
		return iLogTable[ log ];
	}

	public int log( int a )
	{
		return logTable[ a ];
	}

	public int ilog( int a )
	{
		return iLogTable[ a ];
	}

	private void buildLogTables()
	{
		int i = 1;
		// Each step doubles i and reduces it, so ilog(l) is the generator raised to l.
		for ( int l = 0; l < xToWm1; l++ )
		{
			logTable[ i ] = l;
			iLogTable[ l ] = i;
			i <<= 1;
			if ( ( i & xToW ) > 0 )
				i ^= primitivePolynomial;
		}
	}

}
