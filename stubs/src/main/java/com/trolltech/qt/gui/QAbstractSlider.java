// Stand-in for Qt Jambi 4 (headless, see README): QAbstractSlider.
package com.trolltech.qt.gui;

public class QAbstractSlider extends QWidget {
	private boolean tracking = true;

	public QAbstractSlider() {
		this(null);
	}

	public QAbstractSlider(QWidget parent) {
		super(parent);
	}

	public void setTracking(boolean enable) {
		tracking = enable;
	}
}
