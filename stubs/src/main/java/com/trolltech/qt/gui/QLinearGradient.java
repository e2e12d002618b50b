// Stand-in for Qt Jambi 4 (headless, see README): QLinearGradient.
package com.trolltech.qt.gui;

public class QLinearGradient extends QGradient {
	private final double x1, y1, x2, y2;

	public QLinearGradient(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
