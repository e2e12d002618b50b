// Stand-in for Qt Jambi 4 (headless, see README): QIntValidator.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

public class QIntValidator extends QValidator {
	public QIntValidator(QObject parent) {
		super(parent);
	}
}
