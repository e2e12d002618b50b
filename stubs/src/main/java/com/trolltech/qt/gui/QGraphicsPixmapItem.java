// Stand-in for Qt Jambi 4 (headless, see README): QGraphicsPixmapItem.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/**
 * Only stores the pixmap and mode; Qt would paint them.
 */
public class QGraphicsPixmapItem extends QGraphicsItem {
	private QPixmap pixmap;
	private Qt.TransformationMode transformationMode = Qt.TransformationMode.FastTransformation;

	public QGraphicsPixmapItem() {
	}

	public QGraphicsPixmapItem(QPixmap pixmap) {
		this.pixmap = pixmap;
	}

	public void setPixmap(QPixmap pixmap) {
		this.pixmap = pixmap;
	}

	public void setTransformationMode(Qt.TransformationMode mode) {
		transformationMode = mode;
	}
}
