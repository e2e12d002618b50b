// Stand-in for Qt Jambi 4 (headless, see README): QSplitterHandle.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QSplitterHandle extends QWidget {
	private final Qt.Orientation orientation;

	public QSplitterHandle(Qt.Orientation orientation, QSplitter parent) {
		super(parent);
		this.orientation = orientation;
	}
}
