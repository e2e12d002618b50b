// Stand-in for Qt Jambi 4 (headless, see README): QDropEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;

/** Qt's drop actions, buttons and modifiers are left out: nothing is dragged on a headless machine. */
public class QDropEvent extends QEvent {
	private final QPoint pos;
	private final QMimeData data;

	public QDropEvent(QPoint pos, QMimeData data) {
		this(pos, data, QEvent.Type.Drop);
	}

	QDropEvent(QPoint pos, QMimeData data, QEvent.Type type) {
		super(type);
		this.pos = pos;
		this.data = data;
	}

	public QPoint pos() {
		return pos;
	}

	public QMimeData mimeData() {
		return data;
	}

	public void acceptProposedAction() {
		accept();
	}
}
