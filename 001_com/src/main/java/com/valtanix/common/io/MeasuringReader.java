/*
 * Wraps a character reader and passes each read's character count to a SimpleAccumulator; reset()
 * resets the accumulator before the reader, and close() calls forceEvent afterwards.
 */
package com.valtanix.common.io;

import com.valtanix.common.metrics.SimpleAccumulator;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class MeasuringReader extends FilterReader {
	private final SimpleAccumulator accumulator;
	public MeasuringReader(Reader in, SimpleAccumulator accumulator) {
		super(in);
		this.accumulator = accumulator;
	}
	@Override
	public int read() throws IOException {
		accumulator.accumulate(1);
		return super.read();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// FilterReader forwards this to the wrapped reader itself, so read() and this method never
		// count the same characters twice.
		int nRead = super.read(cbuf, off, len);
		accumulator.accumulate(nRead);
		return nRead;
	}
	
	@Override
	public void reset() throws IOException {
		accumulator.reset();
		super.reset();
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		accumulator.forceEvent();
	}

}
