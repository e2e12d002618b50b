// Stand-in for Qt Jambi 4 (headless, see README): QPainterPath.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QPointF;

public class QPainterPath {
	private final List<QPointF> points = new ArrayList<QPointF>();

	public QPainterPath(QPointF startPoint) {
		points.add(startPoint);
	}

	public void lineTo(QPointF endPoint) {
		points.add(endPoint);
	}
}
