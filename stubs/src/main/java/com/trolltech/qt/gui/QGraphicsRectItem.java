// Stand-in for Qt Jambi 4 (headless, see README): QGraphicsRectItem.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRectF;

public class QGraphicsRectItem extends QGraphicsItem {
	private final QRectF rect;

	public QGraphicsRectItem(QRectF rect) {
		this.rect = rect;
	}
}
