// Stand-in for Qt Jambi 4 (headless, see README): QIODevice (read side only: an opened device holds its bytes).
package com.trolltech.qt.core;

import java.util.Arrays;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

public abstract class QIODevice extends QObject {
	public enum OpenModeFlag implements QtEnumerator {
		NotOpen(0), ReadOnly(1), WriteOnly(2), ReadWrite(3), Append(4), Truncate(8), Text(0x10), Unbuffered(0x20);

		private final int value;

		OpenModeFlag(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static OpenMode createQFlags(OpenModeFlag... entries) {
			return new OpenMode(entries);
		}
	}

	public static final class OpenMode extends QFlags<OpenModeFlag> {
		public OpenMode(OpenModeFlag... args) {
			super(args);
		}

		public OpenMode(int value) {
			super();
			setValue(value);
		}
	}

	private byte[] buffer;
	private int position;

	protected QIODevice() {
		super();
	}

	/** Starts reading the given content; Text mode turns "\r\n" into "\n". */
	final void openWith(byte[] content, OpenMode mode) {
		if (mode.isSet(OpenModeFlag.Text))
			content = new String(content, java.nio.charset.Charset.forName("ISO-8859-1")).replace("\r\n", "\n")
					.getBytes(java.nio.charset.Charset.forName("ISO-8859-1"));
		buffer = content;
		position = 0;
	}

	/**
	 * Unlike Qt, close here emits no aboutToClose signal; it only drops the held bytes.
	 */
	public void close() {
		buffer = null;
		position = 0;
	}

	public final QByteArray readAll() {
		if (buffer == null)
			return new QByteArray();
		byte[] rest = Arrays.copyOfRange(buffer, position, buffer.length);
		position = buffer.length;
		return new QByteArray(rest);
	}
}
