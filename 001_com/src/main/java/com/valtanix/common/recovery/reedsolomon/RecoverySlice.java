/*
 * An InputSlice that also carries a fixed exponent; get, close and closeChannel only delegate to
 * InputSlice.
 */
package com.valtanix.common.recovery.reedsolomon;

import java.io.IOException;

public class RecoverySlice extends InputSlice
{
	private final int exponent;

	public RecoverySlice( SliceData data, int exponent )
	{
		super( data );
		this.exponent = exponent;
	}

	@Override
	public int get() throws IOException
	{
		return super.get();
	}

	public int getExponent()
	{
		return exponent;
	}

	@Override
	public void close()
	{
		super.close();
	}

	@Override
	public void closeChannel()
	{
		super.closeChannel();
	}


}
