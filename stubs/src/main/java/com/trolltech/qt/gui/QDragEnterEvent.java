// Stand-in for Qt Jambi 4 (headless, see README): QDragEnterEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;

public class QDragEnterEvent extends QDragMoveEvent {
	public QDragEnterEvent(QPoint pos, QMimeData data) {
		super(pos, data, QEvent.Type.DragEnter);
	}
}
