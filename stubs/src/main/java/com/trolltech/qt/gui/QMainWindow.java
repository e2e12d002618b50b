// Stand-in for Qt Jambi 4 (headless, see README): QMainWindow.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QMainWindow extends QWidget {
	private QMenuBar menuBar;
	private QStatusBar statusBar;
	private QWidget centralWidget;

	public QMainWindow() {
		super((QWidget) null, Qt.WindowType.Window);
	}

	/** Makes an empty menu bar on first use, as Qt does. */
	public QMenuBar menuBar() {
		if (menuBar == null)
			setMenuBar(new QMenuBar(this));
		return menuBar;
	}

	public void setMenuBar(QMenuBar menuBar) {
		menuBar.setParent(this);
		this.menuBar = menuBar;
	}

	public void setStatusBar(QStatusBar statusBar) {
		statusBar.setParent(this);
		this.statusBar = statusBar;
	}

	public void setCentralWidget(QWidget widget) {
		widget.setParent(this);
		centralWidget = widget;
	}
}
