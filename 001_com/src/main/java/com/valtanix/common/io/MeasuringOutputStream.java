/*
 * Wraps a byte output stream and passes the byte count of each write to a SimpleAccumulator;
 * flush() resets the accumulator, and close() calls forceEvent after closing.
 */
package com.valtanix.common.io;

import com.valtanix.common.metrics.SimpleAccumulator;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MeasuringOutputStream extends FilterOutputStream {
	private final SimpleAccumulator accumulator;
	public MeasuringOutputStream(OutputStream out, SimpleAccumulator accumulator) {
		super(out);
		this.accumulator = accumulator;
	}
	@Override
	public void write(int b) throws IOException {
		accumulator.accumulate(1);
		super.write(b);
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		accumulator.accumulate(b.length);
		// Writing straight to out avoids FilterOutputStream's routing through the other overridden
		// write methods, which would count these bytes again.
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		accumulator.accumulate(len);
		out.write(b, off, len);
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
