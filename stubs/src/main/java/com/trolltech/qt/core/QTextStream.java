// Stand-in for Qt Jambi 4 (headless, see README): QTextStream, reading UTF-8 text from a device.
package com.trolltech.qt.core;

public class QTextStream {
	private final QIODevice device;
	private String text;
	private int position;

	public QTextStream(QIODevice device) {
		this.device = device;
	}

	/** The next line without its line end, or null at the end of the stream. */
	public final String readLine() {
		if (text == null)
			text = device.readAll().toString();
		if (position >= text.length())
			return null;
		int end = text.indexOf('\n', position);
		if (end < 0)
			end = text.length();
		String line = text.substring(position, end);
		position = end + 1;
		return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
	}
}
