// Stand-in for Qt Jambi 4 (headless, see README): QCloseEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

public class QCloseEvent extends QEvent {
	public QCloseEvent() {
		super(QEvent.Type.Close);
	}
}
