// Stand-in for Qt Jambi 4 (headless, see README): QGraphicsPathItem.
package com.trolltech.qt.gui;

public class QGraphicsPathItem extends QGraphicsItem {
	private final QPainterPath path;

	public QGraphicsPathItem(QPainterPath path) {
		this.path = path;
	}
}
