// Stand-in for Qt Jambi 4 (headless, see README): QInputEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;

public class QInputEvent extends QEvent {
	private final Qt.KeyboardModifiers modifiers;

	public QInputEvent(QEvent.Type type, Qt.KeyboardModifiers modifiers) {
		super(type);
		this.modifiers = modifiers;
	}

	public Qt.KeyboardModifiers modifiers() {
		return modifiers;
	}
}
