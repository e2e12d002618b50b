// Stand-in for Qt Jambi 4 (headless, see README): QSpinBox.
package com.trolltech.qt.gui;

public class QSpinBox extends QAbstractSpinBox {
	public final Signal1<Integer> valueChanged = new Signal1<Integer>();

	private int minimum = 0, maximum = 99, value = 0, singleStep = 1;

	public QSpinBox() {
		super(null);
	}

	public int value() {
		return value;
	}

	/** Keeps the value within the range; a change emits valueChanged. */
	public void setValue(int value) {
		value = Math.max(minimum, Math.min(maximum, value));
		if (value == this.value)
			return;
		this.value = value;
		valueChanged.emit(value);
	}

	public void setMinimum(int min) {
		setRange(min, Math.max(min, maximum));
	}

	public void setMaximum(int max) {
		setRange(Math.min(minimum, max), max);
	}

	public void setRange(int min, int max) {
		minimum = min;
		maximum = Math.max(min, max);
		setValue(value);
	}

	public void setSingleStep(int step) {
		singleStep = step;
	}
}
