// Stand-in for Qt Jambi 4 (headless, see README): QGradient.
package com.trolltech.qt.gui;

import java.util.TreeMap;

public class QGradient {
	private final TreeMap<Double, QColor> stops = new TreeMap<Double, QColor>();

	public void setColorAt(double pos, QColor color) {
		stops.put(pos, color);
	}
}
