// Stand-in for Qt Jambi 4 (headless, see README): QTextDocument. Nothing is laid out, so its size is empty.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSizeF;

public class QTextDocument extends QObject {
	public QTextDocument(QObject parent) {
		super(parent);
	}

	public QSizeF size() {
		return new QSizeF(0, 0);
	}
}
