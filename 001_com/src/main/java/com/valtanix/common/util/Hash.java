package com.valtanix.common.util;

import org.apache.commons.codec.digest.DigestUtils;

public class Hash {

	private Hash() {
	}

	/**
	 * @return the MD5 of the UTF-8 bytes of the string, as 32 lower-case hex digits
	 */
	public static String md5(String string) {
		return DigestUtils.md5Hex(string);
	}
}
