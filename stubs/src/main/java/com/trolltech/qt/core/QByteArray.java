// Stand-in for Qt Jambi 4 (headless, see README): QByteArray.
package com.trolltech.qt.core;

import java.nio.charset.Charset;
import java.util.Arrays;

public class QByteArray {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final byte[] data;

	public QByteArray() {
		this(new byte[0]);
	}

	public QByteArray(String s) {
		this(s.getBytes(UTF8));
	}

	public QByteArray(byte[] data) {
		this.data = data.clone();
	}

	@Override
	public String toString() {
		return new String(data, UTF8);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof QByteArray && Arrays.equals(((QByteArray) other).data, data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}
}
