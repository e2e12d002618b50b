/*
 * Grid of ints addressed by row x and column y, with the row count from length() and each row's
 * width from lengthY(x).
 */
package com.valtanix.common.recovery.util;

public  interface IntArray2d {

	public int get(int x, int y);

	public void set(int x, int y, int v);

	public int lengthY(int x);

	public int length();

}
