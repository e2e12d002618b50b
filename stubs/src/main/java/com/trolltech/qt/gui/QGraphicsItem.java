// Stand-in for Qt Jambi 4 (headless, see README): QGraphicsItem.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtJambiObject;

public abstract class QGraphicsItem extends QtJambiObject {
	private double x, y;

	public void setPos(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
