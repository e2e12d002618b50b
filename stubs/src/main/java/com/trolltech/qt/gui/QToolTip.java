// Stand-in for Qt Jambi 4 (headless, see README): QToolTip.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPoint;

/** Keeps the text of the tool tip shown (none is drawn). */
public class QToolTip {
	private static String text = "";

	public static void showText(QPoint pos, String text) {
		QToolTip.text = text == null ? "" : text;
	}

	public static void hideText() {
		text = "";
	}
}
