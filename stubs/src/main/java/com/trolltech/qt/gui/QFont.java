// Stand-in for Qt Jambi 4 (headless, see README): QFont.
package com.trolltech.qt.gui;

public class QFont {
	/**
	 * Fixed at 9 points; Qt's default follows the application font.
	 */
	private int pointSize = 9;
	private boolean bold, underline;

	public QFont() {
	}

	public QFont(QFont other) {
		pointSize = other.pointSize;
		bold = other.bold;
		underline = other.underline;
	}

	public int pointSize() {
		return pointSize;
	}

	public void setPointSize(int size) {
		pointSize = size;
	}

	public void setBold(boolean on) {
		bold = on;
	}

	public void setUnderline(boolean on) {
		underline = on;
	}
}
