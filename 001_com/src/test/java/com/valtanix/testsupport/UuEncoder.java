/*
 * Uuencodes a byte array into article bodies. Each 45-byte slice of input becomes one text line, a
 * length character followed by four characters per three bytes. The lines are then grouped into
 * bodies of linesPerPart lines. The first body opens with the begin line and the last ends with
 * the terminator. Every line ends in CRLF.
 */
package com.valtanix.testsupport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: uuencodes data as "begin 644 name" ... "end", split into article bodies of
 * linesPerPart encoded lines (the first part has the begin line, the last the end line).
 */
public class UuEncoder {

	public static List<byte[]> encode(String name, byte[] data, int linesPerPart) {
		List<String> lines = new ArrayList<String>();
		// Each line carries at most 45 bytes, so its length character is at most enc(45) = 'M'.
		// For 20000 bytes this gives 444 full lines and a last line of 20 bytes, 445 lines in all.
		for (int off = 0; off < data.length; off += 45) {
			int n = Math.min(45, data.length - off);
			StringBuilder sb = new StringBuilder();
			sb.append(enc(n));
			// A slice whose length is not a multiple of three is padded with zero bytes in its
			// last group. The group still yields four characters, and the length character tells
			// how many bytes are real.
			for (int i = 0; i < n; i += 3) {
				int b0 = data[off + i] & 0xff;
				int b1 = i + 1 < n ? data[off + i + 1] & 0xff : 0;
				int b2 = i + 2 < n ? data[off + i + 2] & 0xff : 0;
				sb.append(enc(b0 >> 2)).append(enc(((b0 << 4) | (b1 >> 4)) & 63))
						.append(enc(((b1 << 2) | (b2 >> 6)) & 63)).append(enc(b2 & 63));
			}
			lines.add(sb.toString());
		}
		List<byte[]> parts = new ArrayList<byte[]>();
		for (int start = 0; start < lines.size(); start += linesPerPart) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (start == 0) {
				YencEncoder.ascii(out, "begin 644 " + name + "\r\n");
			}
			for (int i = start; i < Math.min(lines.size(), start + linesPerPart); i++) {
				YencEncoder.ascii(out, lines.get(i) + "\r\n");
			}
			// Only the final group reaches the end of the line list. That group alone gets the
			// zero-length line and the end line.
			if (start + linesPerPart >= lines.size()) {
				YencEncoder.ascii(out, "`\r\nend\r\n");
			}
			parts.add(out.toByteArray());
		}
		return parts;
	}

	/**
	 * Zero is written as a backquote rather than a space, and every other 6-bit value as that
	 * value plus 32.
	 */
	private static char enc(int v) {
		return v == 0 ? '`' : (char) (v + 32);
	}
}
