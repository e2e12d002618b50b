// Stand-in for Qt Jambi 4 (headless, see README): QResizeEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QSize;

public class QResizeEvent extends QEvent {
	private final QSize size, oldSize;

	public QResizeEvent(QSize size, QSize oldSize) {
		super(QEvent.Type.Resize);
		this.size = size;
		this.oldSize = oldSize;
	}

	public QSize size() {
		return size;
	}
}
