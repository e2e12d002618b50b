// Stand-in for Qt Jambi 4 (headless, see README): QLayoutItem.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;

public abstract class QLayoutItem extends QtJambiObject implements QLayoutItemInterface {
	private QRect geometry = new QRect();

	public QLayoutItem() {
	}

	/**
	 * Qt also makes minimumSize, maximumSize and isEmpty abstract.
	 */
	public abstract QSize sizeHint();

	public void setGeometry(QRect rect) {
		geometry = rect;
	}

	public QWidget widget() {
		return null;
	}
}
