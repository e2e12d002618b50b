// Stand-in for Qt Jambi 4 (headless, see README): QScrollArea.
package com.trolltech.qt.gui;

public class QScrollArea extends QAbstractScrollArea {
	private QWidget widget;

	public QScrollArea() {
		this(null);
	}

	public QScrollArea(QWidget parent) {
		super(parent);
	}

	/** The widget becomes the area's child; a widget set before is disposed, as in Qt. */
	public void setWidget(QWidget w) {
		if (w == null || w == widget)
			return;
		if (widget != null)
			widget.dispose();
		widget = w;
		w.setParent(this);
		if (isVisible() && !w.hiddenExplicitly())
			w.showInternal();
	}

	public QWidget widget() {
		return widget;
	}

	public void ensureWidgetVisible(QWidget childWidget) {
	}
}
