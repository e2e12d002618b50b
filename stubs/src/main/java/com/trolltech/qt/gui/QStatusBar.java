// Stand-in for Qt Jambi 4 (headless, see README): QStatusBar.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

public class QStatusBar extends QWidget {
	private final List<QWidget> widgets = new ArrayList<QWidget>(), permanentWidgets = new ArrayList<QWidget>();

	public QStatusBar() {
		this(null);
	}

	public QStatusBar(QWidget parent) {
		super(parent);
	}

	/**
	 * This only records and reparents the widget, whereas Qt also places it in the bar's layout.
	 */
	public void addWidget(QWidget widget) {
		widget.setParent(this);
		widgets.add(widget);
	}

	public void addPermanentWidget(QWidget widget) {
		widget.setParent(this);
		permanentWidgets.add(widget);
	}
}
