// Stand-in for Qt Jambi 4 (headless, see README): QMouseEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

/** type is MouseButtonPress, MouseButtonRelease, MouseButtonDblClick or MouseMove. */
public class QMouseEvent extends QInputEvent {
	private final QPoint pos, globalPos;
	private final Qt.MouseButton button;
	private final Qt.MouseButtons buttons;

	public QMouseEvent(QEvent.Type type, QPoint pos, Qt.MouseButton button, Qt.MouseButtons buttons,
			Qt.KeyboardModifiers modifiers) {
		// The global position here is a copy of pos, unlike Qt, which takes the current cursor
		// position.
		this(type, pos, pos, button, buttons, modifiers);
	}

	public QMouseEvent(QEvent.Type type, QPoint pos, QPoint globalPos, Qt.MouseButton button,
			Qt.MouseButtons buttons, Qt.KeyboardModifiers modifiers) {
		super(type, modifiers);
		this.pos = pos;
		this.globalPos = globalPos;
		this.button = button;
		this.buttons = buttons;
	}

	public Qt.MouseButton button() {
		return button;
	}

	public QPoint pos() {
		return pos;
	}

	public QPoint globalPos() {
		return globalPos;
	}

	public int x() {
		return pos.x();
	}

	public int y() {
		return pos.y();
	}
}
