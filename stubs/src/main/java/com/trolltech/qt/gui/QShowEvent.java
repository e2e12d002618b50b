// Stand-in for Qt Jambi 4 (headless, see README): QShowEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

public class QShowEvent extends QEvent {
	public QShowEvent() {
		super(QEvent.Type.Show);
	}
}
