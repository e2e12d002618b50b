// Stand-in for Qt Jambi 4 (headless, see README): QScrollBar.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QScrollBar extends QAbstractSlider {
	private final Qt.Orientation orientation;

	public QScrollBar(Qt.Orientation orientation) {
		this(orientation, null);
	}

	public QScrollBar(Qt.Orientation orientation, QWidget parent) {
		super(parent);
		this.orientation = orientation;
	}
}
