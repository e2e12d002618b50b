// Stand-in for Qt Jambi 4 (headless, see README): QPaintEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QRect;

public class QPaintEvent extends QEvent {
	private final QRegion region;

	public QPaintEvent(QRect paintRect) {
		this(new QRegion(paintRect));
	}

	public QPaintEvent(QRegion paintRegion) {
		super(QEvent.Type.Paint);
		region = paintRegion;
	}

	public QRect rect() {
		return region.boundingRect();
	}

	public QRegion region() {
		return region;
	}
}
