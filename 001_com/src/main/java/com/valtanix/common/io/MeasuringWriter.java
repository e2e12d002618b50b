/*
 * Wraps a character writer and passes the count of each char, array slice or string slice written
 * to a SimpleAccumulator; flush() resets the accumulator, and close() calls forceEvent afterwards.
 */
package com.valtanix.common.io;

import com.valtanix.common.metrics.SimpleAccumulator;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

public class MeasuringWriter extends FilterWriter {
	private final SimpleAccumulator accumulator;
	public MeasuringWriter(Writer out, SimpleAccumulator accumulator) {
		super(out);
		this.accumulator = accumulator;
	}
	
	@Override
	public void write(int c) throws IOException {
		accumulator.accumulate(1);
		super.write(c);
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		accumulator.accumulate(len);
		super.write(cbuf, off, len);
	}
	
	@Override
	public void write(String str, int off, int len) throws IOException {
		// len is counted before the write, so it is added even if the wrapped writer then throws.
		accumulator.accumulate(len);
		super.write(str, off, len);
	}
	
	@Override 
	public void flush() throws IOException {
		accumulator.reset();
		super.flush();
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		accumulator.forceEvent();
	}

}
