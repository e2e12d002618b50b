// Stand-in for Qt Jambi 4 (headless, see README): QStackedWidget. As in Qt, only the current page is shown.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

public class QStackedWidget extends QFrame {
	private final List<QWidget> pages = new ArrayList<QWidget>();
	private int current = -1;

	public QStackedWidget() {
		this(null);
	}

	QStackedWidget(QWidget parent) {
		super(parent);
	}

	public int addWidget(QWidget widget) {
		return insertWidget(pages.size(), widget);
	}

	/** The first page becomes current; the others are hidden until they are made current. */
	int insertWidget(int index, QWidget widget) {
		index = index < 0 || index > pages.size() ? pages.size() : index;
		widget.setParent(this);
		pages.add(index, widget);
		if (index <= current)
			current++;
		if (current < 0)
			setCurrentIndex(index);
		else
			widget.hide();
		return index;
	}

	/** The page stays a child but is hidden, as in Qt. */
	void removeWidget(QWidget widget) {
		int index = pages.indexOf(widget);
		if (index < 0)
			return;
		pages.remove(index);
		if (index < current)
			current--;
		else if (index == current) {
			current = -1;
			if (!pages.isEmpty())
				setCurrentIndex(Math.min(index, pages.size() - 1));
		}
		widget.hide();
	}

	void setCurrentIndex(int index) {
		QWidget previous = widget(current), next = widget(index);
		if (next == null || next == previous)
			return;
		current = index;
		next.show();
		if (previous != null)
			previous.hide();
	}

	public void setCurrentWidget(QWidget widget) {
		setCurrentIndex(pages.indexOf(widget));
	}

	QWidget widget(int index) {
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}
}
