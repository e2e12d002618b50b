// Stand-in for Qt Jambi 4 (headless, see README): QRectF.
package com.trolltech.qt.core;

public class QRectF {
	private final double x;
	private final double y;
	private final double width;
	private final double height;

	public QRectF(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public QRectF(QRect rect) {
		this(rect.x(), rect.y(), rect.width(), rect.height());
	}

	public QRectF(QPointF topLeft, QSizeF size) {
		this(topLeft.x(), topLeft.y(), size.width(), size.height());
	}

	public final double x() {
		return x;
	}

	public final double y() {
		return y;
	}

	public final double width() {
		return width;
	}

	public final double height() {
		return height;
	}
}
