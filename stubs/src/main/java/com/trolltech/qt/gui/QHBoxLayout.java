// Stand-in for Qt Jambi 4 (headless, see README): QHBoxLayout.
package com.trolltech.qt.gui;

public class QHBoxLayout extends QBoxLayout {
	public QHBoxLayout() {
		this(null);
	}

	public QHBoxLayout(QWidget parent) {
		super(Direction.LeftToRight, parent);
	}
}
