// Stand-in for Qt Jambi 4 (headless, see README): QMenuBar.
package com.trolltech.qt.gui;

public class QMenuBar extends QWidget {
	public QMenuBar(QWidget parent) {
		super(parent);
	}

	public QAction addMenu(QMenu menu) {
		addAction(menu.menuAction);
		return menu.menuAction;
	}

	public QMenu addMenu(String title) {
		QMenu menu = new QMenu(this);
		menu.setTitle(title);
		addAction(menu.menuAction);
		return menu;
	}
}
