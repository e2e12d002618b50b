// Stand-in for Qt Jambi 4 (headless, see README): QActionGroup.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QObject;

public class QActionGroup extends QObject {
	/**
	 * There is no exclusive flag here, while a Qt QActionGroup is exclusive by default.
	 */
	final List<QAction> actions = new ArrayList<QAction>();
	private boolean visible = true;

	public QActionGroup(QObject parent) {
		super(parent);
	}

	public List<QAction> actions() {
		return new ArrayList<QAction>(actions);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
