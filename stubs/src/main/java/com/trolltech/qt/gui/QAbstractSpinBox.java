// Stand-in for Qt Jambi 4 (headless, see README): QAbstractSpinBox.
package com.trolltech.qt.gui;

public abstract class QAbstractSpinBox extends QWidget {
	public QAbstractSpinBox(QWidget parent) {
		super(parent);
	}
}
