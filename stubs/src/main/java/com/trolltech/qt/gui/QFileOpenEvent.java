// Stand-in for Qt Jambi 4 (headless, see README): QFileOpenEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;

public class QFileOpenEvent extends QEvent {
	private final String file;

	public QFileOpenEvent(String file) {
		super(QEvent.Type.FileOpen);
		this.file = file;
	}

	public String file() {
		return file;
	}
}
