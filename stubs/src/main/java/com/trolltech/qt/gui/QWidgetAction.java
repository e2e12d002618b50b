// Stand-in for Qt Jambi 4 (headless, see README): QWidgetAction.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

public class QWidgetAction extends QAction {
	public QWidgetAction(QObject parent) {
		super(parent);
	}

	protected QWidget createWidget(QWidget parent) {
		return null;
	}
}
