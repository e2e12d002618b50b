// Stand-in for Qt Jambi 4 (headless, see README): QPicture.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;

public class QPicture extends QPaintDevice {
	private QRect boundingRect = new QRect();

	public QPicture() {
	}

	/**
	 * Only the stored rectangle; Qt measures painted content.
	 */
	public QRect boundingRect() {
		return boundingRect;
	}

	public void setBoundingRect(QRect r) {
		boundingRect = r;
	}

	@Override
	public int width() {
		return boundingRect.width();
	}

	@Override
	public int height() {
		return boundingRect.height();
	}
}
