// Stand-in for Qt Jambi 4 (headless, see README): QSize.
package com.trolltech.qt.core;

public class QSize {
	private int width;
	private int height;

	public QSize() {
		this(-1, -1);
	}

	public QSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int width() {
		return width;
	}

	public final int height() {
		return height;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final QSize expandedTo(QSize other) {
		return new QSize(Math.max(width, other.width), Math.max(height, other.height));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof QSize && ((QSize) other).width == width && ((QSize) other).height == height;
	}

	@Override
	public int hashCode() {
		return width * 31 + height;
	}

	@Override
	public String toString() {
		return "QSize(" + width + "," + height + ")";
	}
}
