// Stand-in for Qt Jambi 4 (headless, see README): QHideEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

public class QHideEvent extends QEvent {
	public QHideEvent() {
		super(QEvent.Type.Hide);
	}
}
