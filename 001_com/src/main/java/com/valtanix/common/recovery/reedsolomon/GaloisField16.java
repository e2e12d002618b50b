/*
 * Arithmetic in a 16-bit binary field, using log and antilog tables that each instance builds in
 * its constructor. add and subtract are both XOR. multiply, divide and pow add, subtract or
 * multiply exponents modulo 65535 and then look the result up. Each instance allocates two
 * 65536-entry int arrays.
 */
package com.valtanix.common.recovery.reedsolomon;

/**
 * 16 bit Galois field arithmetic
 */
public class GaloisField16 implements GaloisField
{


	/**
	 * XORed in whenever a shifted value reaches bit 16, which keeps every generated element below
	 * 65536.
	 */
	private final static int primitivePolynomial = 0x1100B;



	private final static int wordBits = 16;

	private final static int xToW = 1 << wordBits;
	private final static int xToWm1 = xToW - 1;

	private final int[] logTable = new int[ xToW ];
	private final int[] iLogTable = new int[ xToW ];


	public GaloisField16()
	{
		buildLogTables();
	}

	@Override
	public int getLimit()
	{
		return xToWm1;
	}

	@Override
	public int add( int a, int b )
	{
		return a ^ b;
	}

	@Override
	public int subtract( int a, int b )
	{
		return a ^ b;
	}

	@Override
	public int multiply( int a, int b )
	{
		if ( a == 0 || b == 0 )
			return 0;
		int aLog = logTable[ a ];
		int bLog = logTable[ b ];
		int sum = aLog + bLog;
		// Two logs are each at most 65534, so one subtraction is enough, for example 65534 + 2 =
		// 65536 becomes 1.
		if ( sum >= xToWm1 )
		{
			sum -= xToWm1;
		}
		return iLogTable[ sum ];

	}

	@Override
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

	@Override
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

	@Override
	public int log( int a )
	{
		return logTable[ a ];
	}

	@Override
	public int ilog( int a )
	{
		return iLogTable[ a ];
	}

	private void buildLogTables()
	{
		int i = 1;
		// Steps through successive powers of the generator and records each exponent against its
		// element in both directions.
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
