// Stand-in for Qt Jambi 4 (headless, see README): QCursor.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPoint;

public class QCursor {
	private final QPixmap pixmap;
	private final int hotX, hotY;

	public QCursor(QPixmap pixmap, int hotX, int hotY) {
		this.pixmap = pixmap;
		this.hotX = hotX;
		this.hotY = hotY;
	}

	/** There is no pointer on a headless machine; it stays at the origin. */
	public static QPoint pos() {
		return new QPoint(0, 0);
	}
}
