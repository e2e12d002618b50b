package com.valtanix.testsupport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Test helper: yEnc 1.3 multi-part encoder. Each part is a complete article body
 * (=ybegin, =ypart, data lines, =yend with pcrc32, and crc32 on the last part).
 */
public class YencEncoder {

	private static final int LINE = 128;

	public static List<byte[]> encode(String name, byte[] data, int partSize) {
		List<byte[]> parts = new ArrayList<byte[]>();
		int total = (data.length + partSize - 1) / partSize;
		for (int k = 1; k <= total; k++) {
			int begin = (k - 1) * partSize;
			int end = Math.min(data.length, begin + partSize);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ascii(out, "=ybegin part=" + k + " total=" + total + " line=" + LINE + " size=" + data.length + " name=" + name + "\r\n");
			ascii(out, "=ypart begin=" + (begin + 1) + " end=" + end + "\r\n");
			int col = 0;
			for (int i = begin; i < end; i++) {
				int c = ((data[i] & 0xff) + 42) & 0xff;
				// escape critical characters; the first character of a line also when it could
				// read as "end"/"begin" or a dot, the last when it is white space
				boolean escape = c == 0 || c == '\n' || c == '\r' || c == '='
						|| (col == 0 && (c == 'e' || c == 'b' || c == '.' || c == ' ' || c == '\t'))
						|| ((col >= LINE - 1 || i == end - 1) && (c == ' ' || c == '\t'));
				if (escape) {
					out.write('=');
					out.write((c + 64) & 0xff);
					col += 2;
				} else {
					out.write(c);
					col++;
				}
				if (col >= LINE && i < end - 1) {
					ascii(out, "\r\n");
					col = 0;
				}
			}
			ascii(out, "\r\n");
			CRC32 pcrc = new CRC32();
			pcrc.update(data, begin, end - begin);
			String trailer = "=yend size=" + (end - begin) + " part=" + k + " pcrc32=" + hex(pcrc.getValue());
			if (k == total) {
				CRC32 crc = new CRC32();
				crc.update(data);
				trailer += " crc32=" + hex(crc.getValue());
			}
			ascii(out, trailer + "\r\n");
			parts.add(out.toByteArray());
		}
		return parts;
	}

	static String hex(long crc) {
		return String.format("%08x", crc);
	}

	static void ascii(ByteArrayOutputStream out, String s) {
		for (int i = 0; i < s.length(); i++) {
			out.write(s.charAt(i));
		}
	}
}
