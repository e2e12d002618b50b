// Stand-in for Qt Jambi 4 (headless, see README): QPointF.
package com.trolltech.qt.core;

public class QPointF {
	private final double x;
	private final double y;

	public QPointF(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public QPointF(QPoint p) {
		this(p.x(), p.y());
	}

	public final double x() {
		return x;
	}

	public final double y() {
		return y;
	}
}
