// Stand-in for Qt Jambi 4 (headless, see README): QCheckBox.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QCheckBox extends QAbstractButton {
	public final Signal1<Integer> stateChanged = new Signal1<Integer>();

	public QCheckBox() {
		this((QWidget) null);
	}

	public QCheckBox(QWidget parent) {
		super(parent);
		setCheckable(true);
	}

	@Override
	void checkStateSet() {
		stateChanged.emit((isChecked() ? Qt.CheckState.Checked : Qt.CheckState.Unchecked).value());
	}
}
