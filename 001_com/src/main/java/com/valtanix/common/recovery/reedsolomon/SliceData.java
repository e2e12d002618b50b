package com.valtanix.common.recovery.reedsolomon;

import java.io.IOException;

/**
 * SliceData abstracts the data required to create a slice.
 */
public interface SliceData {

	public abstract int get() throws IOException;

	public abstract void put(int value);

	public abstract boolean hasAvailable();

	public void close();

	public void closeChannel();

	public long getReadEstimate();

	/**
	 * Length in bytes; OutputSlice rounds it up to an even word length.
	 */
	public long getLength();
}
