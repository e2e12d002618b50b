package com.valtanix.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class RateLimitedInputStream extends FilterInputStream {
	private final TokenBucket bucket;
	public RateLimitedInputStream(final InputStream in, final TokenBucket bucket) {
		super(in);
		this.bucket = bucket;
	}

	@Override
	public int read(final byte[] buffer, int offset, int length) throws IOException
	{
		// This blocks until at least one token is granted or the thread is interrupted. The read is
		// capped at the grant, so it may return fewer bytes than length.
		if(length == 0) {
			return super.read(buffer, offset, length);
		}
		int tokens = bucket.getTokens(length);
		if(tokens == 0) {
			// getTokens grants nothing only when interrupted while waiting
			throw new InterruptedIOException();
		}
		int bytesRead = super.read(buffer, offset, tokens);
		if(bytesRead < tokens) {
			// at end of stream (-1) no token was used
			bucket.returnUnusedTokens(tokens - Math.max(bytesRead, 0));
		}
		// For example, with 100 tokens granted and 60 bytes read, 40 tokens go back.
		return bytesRead;
	}
}
