/*
 * Holds the matrix in a plain int[][]. The copy constructor takes its size from the source and
 * then fills it, using System.arraycopy row by row when the source is also in memory, or cell by
 * cell through get otherwise.
 */
package com.valtanix.common.recovery.util;

public class IntArray2dMemory implements IntArray2d {
	public int get(int x, int y) {
		return matrix[x][y];
	}

	public void set(int x, int y, int v) {
		matrix[x][y] = v;
	}

	private final int[][] matrix;
	private final int maxX,maxY;

	public IntArray2dMemory(int maxX, int maxY) {
		this.matrix = new int[maxX][maxY];
		logCount = 0;
		this.maxX = maxX;
		this.maxY = maxY;
	}


	public IntArray2dMemory(IntArray2d copyFrom) {
		// Every row takes the width of source row 0, so the copy is always rectangular.
		this(copyFrom.length(), copyFrom.lengthY(0));
		if(copyFrom instanceof  IntArray2dMemory) {
			IntArray2dMemory copyFromMem = (IntArray2dMemory)copyFrom;
			for(int x=0; x < maxX; x++) {
				System.arraycopy(copyFromMem.matrix[x], 0, matrix[x], 0, maxY);
			}
		} else {
			for(int x=0; x < maxX; x++) {
				for(int y=0; y < maxY; y++) {
					set(x, y, copyFrom.get(x, y));
				}
			}
		}
	}

	int logCount;
	public int lengthY(int i) {
		return matrix[i].length;
	}


	public int length() {
		return matrix.length;
	}

}
