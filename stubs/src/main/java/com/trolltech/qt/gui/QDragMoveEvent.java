// Stand-in for Qt Jambi 4 (headless, see README): QDragMoveEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;

public class QDragMoveEvent extends QDropEvent {
	public QDragMoveEvent(QPoint pos, QMimeData data) {
		this(pos, data, QEvent.Type.DragMove);
	}

	QDragMoveEvent(QPoint pos, QMimeData data, QEvent.Type type) {
		super(pos, data, type);
	}
}
