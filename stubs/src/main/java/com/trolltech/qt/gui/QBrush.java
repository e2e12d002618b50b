// Stand-in for Qt Jambi 4 (headless, see README): QBrush.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QBrush {
	private final QColor color;
	private final Qt.BrushStyle style;
	private final QGradient gradient;

	public QBrush(QColor color) {
		this(color, Qt.BrushStyle.SolidPattern);
	}

	public QBrush(QColor color, Qt.BrushStyle style) {
		this.color = color;
		this.style = style;
		gradient = null;
	}

	public QBrush(QGradient gradient) {
		color = null;
		style = null; // Qt's gradient pattern styles are not in the stand-in's Qt.BrushStyle
		this.gradient = gradient;
	}
}
