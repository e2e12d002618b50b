// Stand-in for Qt Jambi 4 (headless, see README): QPalette.
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.QtEnumerator;

public class QPalette {
	public enum ColorRole implements QtEnumerator {
		WindowText(0), Button(1), Light(2), Midlight(3), Dark(4), Mid(5), Text(6), BrightText(7), ButtonText(8),
		Base(9), Window(10), Shadow(11), Highlight(12), HighlightedText(13), Link(14), LinkVisited(15),
		AlternateBase(16), NoRole(17), ToolTipBase(18), ToolTipText(19);

		private final int value;

		ColorRole(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final Map<ColorRole, QColor> colors = new HashMap<ColorRole, QColor>();

	/**
	 * Only Highlight gets a fixed color here; Qt starts from the application palette with every
	 * role set.
	 */
	public QPalette() {
		colors.put(ColorRole.Highlight, new QColor("#308cc6"));
	}

	public QPalette(QColor windowText, QColor window) {
		this();
		colors.put(ColorRole.WindowText, windowText);
		colors.put(ColorRole.Window, window);
	}

	public void setColor(ColorRole role, QColor color) {
		colors.put(role, color);
	}

	public QBrush highlight() {
		return new QBrush(colors.get(ColorRole.Highlight));
	}
}
