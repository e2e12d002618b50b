// Stand-in for Qt Jambi 4 (headless, see README): QClipboard. An in-process clipboard.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

public class QClipboard extends QObject {
	private String text = "";

	QClipboard() {
	}

	public String text() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}
}
