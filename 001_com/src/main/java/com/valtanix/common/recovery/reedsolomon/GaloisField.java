/*
 * Field operations on int-coded elements: getLimit, add, subtract, multiply, divide, pow and
 * log/antilog lookups.
 */
package com.valtanix.common.recovery.reedsolomon;

public interface GaloisField
{

	public int getLimit();

	public int add( int a, int b );

	public int subtract( int a, int b );

	public int multiply( int a, int b );

	public int divide( int a, int b );

	public int pow( int a, int n );

	public int log( int a );

	public int ilog( int a );

}
