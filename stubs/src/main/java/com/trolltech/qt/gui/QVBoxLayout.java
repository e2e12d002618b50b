// Stand-in for Qt Jambi 4 (headless, see README): QVBoxLayout.
package com.trolltech.qt.gui;

public class QVBoxLayout extends QBoxLayout {
	public QVBoxLayout() {
		this(null);
	}

	public QVBoxLayout(QWidget parent) {
		super(Direction.TopToBottom, parent);
	}
}
