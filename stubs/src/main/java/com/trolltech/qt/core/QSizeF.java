// Stand-in for Qt Jambi 4 (headless, see README): QSizeF.
package com.trolltech.qt.core;

public class QSizeF {
	private final double width;
	private final double height;

	public QSizeF(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public final double width() {
		return width;
	}

	public final double height() {
		return height;
	}

	public final QSize toSize() {
		return new QSize((int) Math.round(width), (int) Math.round(height));
	}
}
