// Stand-in for Qt Jambi 4 (headless, see README): QRegion.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;

public class QRegion {
	private final QRect rect;

	public QRegion() {
		this(new QRect());
	}

	public QRegion(QRect rect) {
		this.rect = rect;
	}

	public QRect boundingRect() {
		return rect;
	}
}
