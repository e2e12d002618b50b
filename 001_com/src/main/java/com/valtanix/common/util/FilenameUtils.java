package com.valtanix.common.util;

import java.io.UnsupportedEncodingException;

public class FilenameUtils {

	private FilenameUtils() {
	}

	/**
	 * Turns any text, such as a message id, into a file name. Letters, digits and ". - _ @" are
	 * kept; every other character becomes %XX per UTF-8 byte, so different texts give different
	 * names. "&lt;a/b@c&gt;" gives "%3Ca%2Fb@c%3E".
	 */
	public static String escapeFilename(String name) {
		final StringBuilder result = new StringBuilder();
		final byte[] bytes;
		try {
			bytes = name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		for (byte b : bytes) {
			final char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '-' || c == '_' || c == '@') {
				result.append(c);
			} else {
				result.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
		}
		return result.toString();
	}
}
