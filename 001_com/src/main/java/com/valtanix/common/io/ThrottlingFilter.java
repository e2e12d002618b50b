/*
 * Reads first, then blocks in the shared RateLimiter for the bytes actually read; end of stream
 * (-1) and empty reads never wait.
 */
package com.valtanix.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThrottlingFilter extends FilterInputStream {
	
	public ThrottlingFilter(InputStream in) {
		super(in);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int nRead = super.read(buffer, offset, length);
		RateLimiter.INSTANCE.requestPermissionToRead( nRead);
		return nRead;
	}

}
