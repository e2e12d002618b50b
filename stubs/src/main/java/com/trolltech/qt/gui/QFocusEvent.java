// Stand-in for Qt Jambi 4 (headless, see README): QFocusEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

/** type is FocusIn or FocusOut. */
public class QFocusEvent extends QEvent {
	public QFocusEvent(QEvent.Type type) {
		super(type);
	}
}
