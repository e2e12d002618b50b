// Stand-in for Qt Jambi 4 (headless, see README): QPoint.
package com.trolltech.qt.core;

public class QPoint {
	private int x;
	private int y;

	public QPoint() {
		this(0, 0);
	}

	public QPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int x() {
		return x;
	}

	public final int y() {
		return y;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	/** Subtracts p from this point (operator-=) and returns this point. */
	public final QPoint subtract(QPoint p) {
		x -= p.x;
		y -= p.y;
		return this;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof QPoint && ((QPoint) other).x == x && ((QPoint) other).y == y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}

	@Override
	public String toString() {
		return "QPoint(" + x + "," + y + ")";
	}
}
