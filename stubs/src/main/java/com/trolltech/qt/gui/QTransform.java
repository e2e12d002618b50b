// Stand-in for Qt Jambi 4 (headless, see README): QTransform.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QSize;

/** A 2D affine matrix (m11 m12 / m21 m22 / dx dy), as in Qt. */
public class QTransform {
	private double m11 = 1, m12, m21, m22 = 1, dx, dy;

	public QTransform() {
	}

	public QTransform rotate(double degrees) {
		double a = Math.toRadians(degrees), sin = Math.sin(a), cos = Math.cos(a);
		double t11 = cos * m11 + sin * m21, t12 = cos * m12 + sin * m22;
		double t21 = -sin * m11 + cos * m21, t22 = -sin * m12 + cos * m22;
		m11 = t11;
		m12 = t12;
		m21 = t21;
		m22 = t22;
		return this;
	}

	public QTransform translate(double x, double y) {
		dx += x * m11 + y * m21;
		dy += y * m22 + x * m12;
		return this;
	}

	/** Copies the other matrix into this one. */
	void set(QTransform o) {
		m11 = o.m11;
		m12 = o.m12;
		m21 = o.m21;
		m22 = o.m22;
		dx = o.dx;
		dy = o.dy;
	}

	/** x and y mapped through the matrix. */
	double[] map(double x, double y) {
		return new double[] { m11 * x + m21 * y + dx, m12 * x + m22 * y + dy };
	}

	/** The size of the bounding box of a w x h rectangle mapped through the linear part. */
	QSize mappedSize(int w, int h) {
		double wx = Math.abs(m11 * w) + Math.abs(m21 * h), hy = Math.abs(m12 * w) + Math.abs(m22 * h);
		return new QSize((int) Math.round(wx), (int) Math.round(hy));
	}
}
