// Stand-in for Qt Jambi 4 (headless, see README): QMenu. Nothing pops up; popup() only emits aboutToShow.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QMenu extends QWidget {
	public final Signal0 aboutToShow = new Signal0();
	public final Signal1<QAction> triggered = new Signal1<QAction>();

	/** The action that stands for this menu in a menu bar or parent menu. */
	final QAction menuAction = new QAction(this);

	public QMenu() {
		this(null);
	}

	public QMenu(QWidget parent) {
		super(parent, Qt.WindowType.Popup);
		menuAction.setMenu(this);
	}

	public void setTitle(String title) {
		menuAction.setText(title);
	}

	public QAction addAction(String text) {
		QAction action = new QAction(text, this);
		addAction(action);
		return action;
	}

	public QAction addSeparator() {
		QAction action = new QAction(this);
		action.setSeparator(true);
		addAction(action);
		return action;
	}

	/** Removes all actions; as in Qt, those the menu owns are deleted. */
	public void clear() {
		for (QAction action : actions()) {
			removeAction(action);
			if (action.parent() == this)
				action.dispose();
		}
	}

	public void popup(QPoint p) {
		aboutToShow.emit();
	}
}
