// Stand-in for Qt Jambi 4 (headless, see README): QValidator.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

public abstract class QValidator extends QObject {
	public QValidator(QObject parent) {
		super(parent);
	}
}
