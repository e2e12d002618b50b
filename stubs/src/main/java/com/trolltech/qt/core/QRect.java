// Stand-in for Qt Jambi 4 (headless, see README): QRect (Qt's coordinates: right = left + width - 1).
package com.trolltech.qt.core;

public class QRect {
	private int x1;
	private int y1;
	private int x2;
	private int y2;

	public QRect() {
		this(0, 0, 0, 0);
	}

	public QRect(int left, int top, int width, int height) {
		x1 = left;
		y1 = top;
		x2 = left + width - 1;
		y2 = top + height - 1;
	}

	public QRect(QPoint topLeft, QSize size) {
		this(topLeft.x(), topLeft.y(), size.width(), size.height());
	}

	public final int x() {
		return x1;
	}

	public final int y() {
		return y1;
	}

	public final int left() {
		return x1;
	}

	public final int top() {
		return y1;
	}

	public final int right() {
		return x2;
	}

	public final int bottom() {
		return y2;
	}

	public final int width() {
		return x2 - x1 + 1;
	}

	public final int height() {
		return y2 - y1 + 1;
	}

	public final QSize size() {
		return new QSize(width(), height());
	}

	public final QPoint topLeft() {
		return new QPoint(x1, y1);
	}

	public final QPoint center() {
		return new QPoint((x1 + x2) / 2, (y1 + y2) / 2);
	}

	public final void setLeft(int left) {
		x1 = left;
	}

	public final void setCoords(int left, int top, int right, int bottom) {
		x1 = left;
		y1 = top;
		x2 = right;
		y2 = bottom;
	}

	public final void adjust(int dx1, int dy1, int dx2, int dy2) {
		x1 += dx1;
		y1 += dy1;
		x2 += dx2;
		y2 += dy2;
	}

	public final QRect adjusted(int dx1, int dy1, int dx2, int dy2) {
		QRect r = new QRect();
		r.setCoords(x1 + dx1, y1 + dy1, x2 + dx2, y2 + dy2);
		return r;
	}

	/**
	 * Unlike Qt, an empty rectangle contains points here: for QRect(), right and bottom are -1, so
	 * (0,0) and (-1,-1) lie inside, while Qt's contains is false for every rectangle of width or
	 * height 0.
	 */
	public final boolean contains(QPoint p) {
		int l = Math.min(x1, x2);
		int r = Math.max(x1, x2);
		int t = Math.min(y1, y2);
		int b = Math.max(y1, y2);
		return p.x() >= l && p.x() <= r && p.y() >= t && p.y() <= b;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof QRect))
			return false;
		QRect r = (QRect) other;
		return r.x1 == x1 && r.y1 == y1 && r.x2 == x2 && r.y2 == y2;
	}

	@Override
	public int hashCode() {
		return ((x1 * 31 + y1) * 31 + x2) * 31 + y2;
	}

	@Override
	public String toString() {
		return "QRect(" + x1 + "," + y1 + " " + width() + "x" + height() + ")";
	}
}
