package com.valtanix.common.io;

import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Logger;

/**
 * Reads one message up to the "\r\n.\r\n" terminator and removes dot stuffing. The wrapped reader
 * must support mark/reset, because chars read past what is returned are pushed back into it.
 */
public class DotTerminatedDataReader extends Reader {
	private static final Logger log = Logger.getLogger(DotTerminatedDataReader.class);
	
	private Reader in;
	
	private boolean newMessage = true;
	/**
	 * The first read needs only 3 chars to spot ".\r\n" at the very start of a message. Later
	 * reads need 5, enough for a whole "\r\n.\r\n".
	 */
	private int minCharsNeeded = 3;
	private boolean eof = false;

	private static final char[] BUFFER_PADDING = new char[]{' ', ' ', ' ', ' '};

	private static final int BUFFER_PADDING_SIZE = BUFFER_PADDING.length;
	private static final int SKIP_CHARS = 4;
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private char[] src;

	// Chars already decoded but not yet handed out, when the caller asked for fewer than minCharsNeeded.
	private final char[] pending = new char[5];
	private int pendingOff = 0;
	private int pendingLen = 0;
	/**
	 * Creates a reader that stops at the dot terminator ("\r\n.\r\n") and
	 * removes dot stuffing from the data read from the given reader.
	 * 
	 * @param in
	 *            A Reader
	 */
	public DotTerminatedDataReader(Reader in) {
		this.in = in;
		// One padding block sits before the data and one after it, so index checks up to 4 chars
		// either side never leave the array.
		src = new char[DEFAULT_BUFFER_SIZE + 2* BUFFER_PADDING_SIZE];
	}
	
	/**
	 * Consumes the rest of the message up to the terminator without closing
	 * the underlying reader. Once the stream has been closed, further read()
	 * invocations will throw an IOException. Closing a previously closed
	 * stream has no effect.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	public void close() throws IOException {
		synchronized (lock) {
			// A null reader marks the stream as closed, so a second close returns at once.
			if (in == null)
				return;
			// just jump to the end
			while (read(src, 0, DEFAULT_BUFFER_SIZE)!=-1);
			
			in = null;
			src = null;
		}
	}

	
	public int read(char[] cbuf, int off, int len) throws IOException {
		synchronized (lock) {
			ensureOpen();
			if ((off < 0) || (len < 0) || ((off + len) > cbuf.length)) {
				throw new IndexOutOfBoundsException();
			}
			if(pendingLen > 0) {
				int n = Math.min(len, pendingLen);
				System.arraycopy(pending, pendingOff, cbuf, off, n);
				pendingOff += n;
				pendingLen -= n;
				return n;
			}
			if(eof) {
				return -1;
			}
			if(len == 0) {
				return 0;
			}
			
			int idx_dot = -1;
			int idx_src = BUFFER_PADDING_SIZE;
			int idx_dst = off;
			int nMin = minCharsNeeded;

			if(len < nMin) {
				int n = read(pending, 0, nMin);
				if(n <= 0) {
					return n;
				}
				pendingOff = 0;
				pendingLen = n;
				return read(cbuf, off, len);
			}
			len = Math.min(len, DEFAULT_BUFFER_SIZE);

			// the underlying reader is marked so that chars read past what is
			// consumed here can be pushed back at the end of read
			in.mark(len);  // marking to support reset
			int nR = in.read(src, idx_src, len );
			if (nR == -1) {
				eof = true;
				return -1;
				
			} else if(nR < nMin){
				int nMoreRead = 0;
				// Keep reading until enough chars are present to match a terminator. If the stream
				// ends first, the short tail is returned as is and no terminator is searched for.
				while((nR < nMin) && ((nMoreRead = in.read(src, nR + BUFFER_PADDING_SIZE, nMin - nR)) != - 1)) {
					nR += nMoreRead;
				}
				if(nMoreRead == -1) {
					eof = true;
					System.arraycopy(src, idx_src, cbuf, idx_dst, nR);
					return nR;
				}
			}

			// pad both ends with spaces so the look-behind and look-ahead checks stay inside the buffer
			System.arraycopy(BUFFER_PADDING, 0, src, 0, BUFFER_PADDING_SIZE);
			System.arraycopy(BUFFER_PADDING, 0, src, nR + BUFFER_PADDING_SIZE, BUFFER_PADDING_SIZE);

			if(newMessage) {
				// a brand new message
				newMessage = false;
				minCharsNeeded = 5;
				// At message start there is no preceding "\r\n", so a leading dot is checked here
				// instead of in the loop.
				if(src[idx_src] == '.') {
					if(src[idx_src + 1] == '\r' && src[idx_src + 2] == '\n') {
						// empty message
						idx_dot = idx_src;
					} else if (src[idx_src + 1] == '.') {
						// dot stuffed message
						idx_src++;
					}

				}
			}
			
			int i = idx_src;
			while ( (i < nR + BUFFER_PADDING_SIZE)  && idx_dot == -1) {
				switch(src[i]) {
				case '\n':
					if(src[i + 1] == '.' && src[i - 1] == '\r' && src[i + 2] == '\r' && src[i + 3] == '\n') {
						idx_dot = i + 1;
						break;
					}
					// "\r\n.." is copied up to and including '\n', and the extra dot is skipped by
					// the +1 on idx_src.
					if (src[i + 1] == '.' && src[i - 1] == '\r' && src[i + 2] == '.') {
						// dot stuffed message
						int nLen = i + 1 - idx_src; // copy line break char also
						System.arraycopy(src, idx_src, cbuf, idx_dst, nLen);
						idx_src += nLen + 1;
						idx_dst += nLen;
					}
					break;
				case '\r':
					if(src[i - 1] == '.' && src[i + 1] ==  '\n' && src[i - 2]=='\n' && src[i - 3]=='\r') {
						idx_dot = i - 1;
						break;
					}
					if(src[i + 2] == '.' && src[i + 1] == '\n' && src[i + 3] == '\r' && src[i + 4] == '\n' ) {
						idx_dot = i + 2;
						break;
					}
					if (src[i + 2] == '.' && src[i + 1] == '\n' && src[i + 3] == '.') {
						// dot stuffed message
						int nLen = i + 2 - idx_src; // copy line break char also
						System.arraycopy(src, idx_src, cbuf, idx_dst, nLen);
						idx_src += nLen + 1;
						idx_dst += nLen;
					}
					break;
				case '.':
					if(src[i - 1] == '\n' && src[i - 2] == '\r'  && src[i + 1]=='\r' && src[i + 2] == '\n'){
						idx_dot = i;
						break;
					}
					if (src[i - 3] == '\r'  && src[i - 2] == '\n' && src[i - 1] == '.') {
						// dot stuffed message
						int nLen = i - 1 - idx_src;
						System.arraycopy(src, idx_src, cbuf, idx_dst, nLen);
						idx_src += nLen + 1;
						idx_dst += nLen;
					} else if	(src[i - 2] == '\r' && src[i - 1] == '\n' && src[i + 1] == '.') {
						// dot stuffed message
						int nLen = i - idx_src;
						System.arraycopy(src, idx_src, cbuf, idx_dst, nLen);
						idx_src += nLen + 1;
						idx_dst += nLen;
					}	
					break;
				}
				// every pattern checked above spans 4 consecutive chars, so a stride of 4 finds them all
				i += SKIP_CHARS;
			}; // end of while
			int idx_end_copy;
			
			if(idx_dot == -1) {
				// Chars that could begin a terminator split across two reads are held back. For
				// example, with the buffer ending in "\r\n.", nLen shrinks by 3 and those chars
				// are read again next call.
				int nLen = nR + BUFFER_PADDING_SIZE - idx_src;
				switch(src[nR + BUFFER_PADDING_SIZE - 1]) {
				case '\n':
					if(src[nR + BUFFER_PADDING_SIZE - 2] == '\r') {
						// hold back a trailing line break
						nLen -= 2;
					}
					break;

				case '\r':
					if(src[nR+ BUFFER_PADDING_SIZE - 4] == '\r' && src[nR + BUFFER_PADDING_SIZE -3] == '\n' &&
							src[nR + BUFFER_PADDING_SIZE -2] == '.') {
						// possibly msg end
						nLen -= 4;
					} else {
						nLen --; 
					}
					break;

				case '.':
					if(src[nR + BUFFER_PADDING_SIZE - 3] == '\r' && src[nR + BUFFER_PADDING_SIZE - 2] == '\n') {
						// may continue
						nLen -= 3;
					}
					break;
				}
				
				System.arraycopy(src, idx_src, cbuf, idx_dst, nLen);
				idx_src += nLen;
				idx_dst += nLen;
				idx_end_copy = idx_dst;
				
			} else { // now idx_dot points at the terminating dot
				eof = true;
				int nLen = idx_dot - idx_src;
				System.arraycopy(src, idx_src, cbuf, idx_dst, nLen);
				idx_end_copy = idx_dst + nLen;
				// This puts the wrapped reader just past the terminator, so its next reader starts
				// at the following data.
				idx_src += nLen + 3; // skip past ".\r\n"
			}
			
			// Rewind to the mark, then skip only the consumed chars, which pushes the rest back.
			// For example, if nR=100 and 97 were consumed, skip(97) leaves 3 unread.
			if(idx_src < nR + BUFFER_PADDING_SIZE) {
				in.reset();  // reset to previous mark
				in.skip(idx_src - BUFFER_PADDING_SIZE);
			}
			// This can be fewer than the chars read, since stuffed dots are dropped and chars may
			// be held back.
			return idx_end_copy - off;
		}
	}

	private void ensureOpen() throws IOException {
		if (in == null)
			throw new IOException("Stream closed");
	}
}
