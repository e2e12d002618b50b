/*
 * Wraps a byte input stream and passes the byte count of each read call to a SimpleAccumulator;
 * reset() also resets the accumulator, and close() calls forceEvent after the wrapped stream is
 * closed.
 */
package com.valtanix.common.io;

import com.valtanix.common.metrics.SimpleAccumulator;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MeasuringInputStream extends FilterInputStream {
	private final SimpleAccumulator accumulator;
	public MeasuringInputStream(InputStream in, SimpleAccumulator accumulator){
		super(in);
		this.accumulator = accumulator;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int nRead = super.read(buffer, offset, length);
		accumulator.accumulate(nRead);
		return nRead;
	}

	@Override
	public int read() throws IOException {
		accumulator.accumulate(1);
		return super.read();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// Calls the wrapped stream directly instead of super.read(buffer), so these bytes are not
		// counted a second time by the three-argument override.
		int nRead = in.read(buffer, 0, buffer.length);
		accumulator.accumulate(nRead);
		return nRead;
	}

	@Override
	public synchronized void reset() throws IOException {
		accumulator.reset();
		super.reset();
	}

	@Override
	public void close() throws IOException {
		super.close();
		accumulator.forceEvent();
	}

	
}
