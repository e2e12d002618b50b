// Stand-in for Qt Jambi 4 (headless, see README): QToolBar.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

public class QToolBar extends QWidget {
	/**
	 * Null until set; in Qt the default comes from the style.
	 */
	private QSize iconSize;
	private Qt.ToolButtonStyle toolButtonStyle = Qt.ToolButtonStyle.ToolButtonIconOnly;

	public QToolBar() {
		this(null);
	}

	public QToolBar(QWidget parent) {
		super(parent);
	}

	public QAction addSeparator() {
		QAction action = new QAction(this);
		action.setSeparator(true);
		addAction(action);
		return action;
	}

	public void setIconSize(QSize size) {
		iconSize = size;
	}

	public void setToolButtonStyle(Qt.ToolButtonStyle style) {
		toolButtonStyle = style;
	}
}
