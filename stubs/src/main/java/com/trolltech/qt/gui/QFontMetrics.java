// Stand-in for Qt Jambi 4 (headless, see README): QFontMetrics.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;

/** Metrics worked out from the point size at 96 dpi: no font is rendered here. */
public class QFontMetrics {
	private final int px;

	public QFontMetrics(QFont font) {
		px = Math.max(1, Math.round(font.pointSize() * 96 / 72f));
	}

	public int height() {
		return px + (px + 3) / 4;
	}

	public int width(String text) {
		return text == null ? 0 : text.length() * ((px * 11 + 19) / 20);
	}

	public QRect boundingRect(String text) {
		return new QRect(0, -px, width(text), height());
	}
}
