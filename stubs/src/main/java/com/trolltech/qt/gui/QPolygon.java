// Stand-in for Qt Jambi 4 (headless, see README): QPolygon.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QPoint;

public class QPolygon {
	private final List<QPoint> points = new ArrayList<QPoint>();

	public QPolygon() {
	}

	public void add(int x, int y) {
		points.add(new QPoint(x, y));
	}
}
