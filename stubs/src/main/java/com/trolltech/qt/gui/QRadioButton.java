// Stand-in for Qt Jambi 4 (headless, see README): QRadioButton.
package com.trolltech.qt.gui;

public class QRadioButton extends QAbstractButton {
	public QRadioButton() {
		this((QWidget) null);
	}

	public QRadioButton(QWidget parent) {
		super(parent);
		setCheckable(true);
	}
}
