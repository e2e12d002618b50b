// Stand-in for Qt Jambi 4 (headless, see README): QPen.
package com.trolltech.qt.gui;

public class QPen {
	public static final QPen NoPen = new QPen((QColor) null);

	private QColor color;

	public QPen(QColor color) {
		this.color = color;
	}

	public QPen(QPen pen) {
		color = pen.color;
	}

	public void setColor(QColor color) {
		this.color = color;
	}
}
