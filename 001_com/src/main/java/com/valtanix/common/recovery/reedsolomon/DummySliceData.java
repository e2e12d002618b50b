/*
 * Slice data with no content: it is never available, has zero length, reads 0, and ignores writes
 * and closes.
 */
package com.valtanix.common.recovery.reedsolomon;

public class DummySliceData implements SliceData
{
	public int get()
	{
		return 0;
	}

	public void put(int value)
	{

	}

	public boolean hasAvailable()
	{
		return false;
	}

	public void close()
	{

	}

	public void closeChannel()
	{
		
	}

	public long getReadEstimate()
	{
		return 0;
	}

	public long getLength()
	{
		return 0;
	}
}
