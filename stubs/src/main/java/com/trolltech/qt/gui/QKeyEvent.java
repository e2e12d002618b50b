// Stand-in for Qt Jambi 4 (headless, see README): QKeyEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;

/** type is KeyPress or KeyRelease; key is a Qt.Key value. */
public class QKeyEvent extends QInputEvent {
	private final int key;

	public QKeyEvent(QEvent.Type type, int key, Qt.KeyboardModifiers modifiers) {
		super(type, modifiers);
		this.key = key;
	}

	public int key() {
		return key;
	}
}
