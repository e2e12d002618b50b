package com.valtanix.common.recovery.reedsolomon;

/**
 * Computes recovery words for one word position, where recovery r is the sum over d of
 * constant_d^r · data[d]. So recovery block r uses exponent r, the exponent the Decoder reads from
 * a RecoverySlice.
 */
public class Encoder
{
	private final int dataBlockCount;

	private final int recoveryBlockCount;

	private final GaloisField galoisField;

	private int[][] matrix;

	public Encoder(int dataBlockCount, int recoveryBlockCount, GaloisField galoisField)
	{
		this.dataBlockCount = dataBlockCount;
		this.recoveryBlockCount = recoveryBlockCount;
		this.galoisField = galoisField;
	}

	public int[] generateRecoveryData(int[] dataBlocks)
	{
		// The matrix is built once. dataBlocks needs at least dataBlockCount entries.
		if (null == matrix)
		{
			buildMatrix();
		}

		int[] recoveryBlocks = new int[recoveryBlockCount];

		for (int r = 0; r < recoveryBlockCount; r++)
		{
			for (int d = 0; d < dataBlockCount; d++)
			{
				recoveryBlocks[r] =
					galoisField.add(galoisField.multiply(matrix[r][d], dataBlocks[d]), recoveryBlocks[r]);
			}
		}

		return recoveryBlocks;
	}

	private void buildMatrix()
	{
		matrix = new int[recoveryBlockCount][dataBlockCount];

		for (int r = 0; r < recoveryBlockCount; r++)
		{
			// cval restarts on every row, so column d gets the same constant in each row.
			int cval = 0x01;
			for (int d = 0; d < dataBlockCount; d++)
			{
				// Choose numbers that are relative prime in the Galois field
				cval = getValidConstant(cval);
				// For each of the recover blocks there will be a constant which will be raised
				// to the r-th power where r is the recovery block number. This will form the
				// matrix elements used to compute the recovery block from the data blocks.
				matrix[r][d] = galoisField.pow(cval, r);
			}
		}
	}

	/**
	 * Must stay identical to Decoder.getValidConstant, or the decoder's constants will not match
	 * these.
	 */
	public int getValidConstant(int i)
	{
		int candidate = galoisField.log(i) + 1;
		int letters = galoisField.getLimit();

		while (gcd(letters, candidate) != 1)
		{
			++candidate;
		}

		return galoisField.ilog(candidate);
	}

	public int gcd(int a, int b)
	{
		if (a <= 0 || b <= 0)
		{
			return 0;
		}

		while (a > 0 && b > 0)
		{
			if (a > b)
			{
				a = a % b;
			}
			else
			{
				b = b % a;
			}
		}

		return a + b;
	}
}
