// Stand-in for Qt Jambi 4 (headless, see README): QToolButton.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

public class QToolButton extends QAbstractButton {
	public enum ToolButtonPopupMode implements QtEnumerator {
		DelayedPopup(0), MenuButtonPopup(1), InstantPopup(2);

		private final int value;

		ToolButtonPopupMode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static ToolButtonPopupMode resolve(int value) {
			for (ToolButtonPopupMode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QToolButton.ToolButtonPopupMode " + value);
		}
	}

	private boolean autoRaise;
	private QMenu menu;
	private ToolButtonPopupMode popupMode = ToolButtonPopupMode.DelayedPopup;
	private Qt.ToolButtonStyle toolButtonStyle = Qt.ToolButtonStyle.ToolButtonIconOnly;

	public QToolButton() {
		this(null);
	}

	public QToolButton(QWidget parent) {
		super(parent);
	}

	public void setAutoRaise(boolean enable) {
		autoRaise = enable;
	}

	/**
	 * The menu is only stored; this stub shows no popup and has no menu() getter, unlike Qt Jambi.
	 */
	public void setMenu(QMenu menu) {
		this.menu = menu;
	}

	public void setPopupMode(ToolButtonPopupMode mode) {
		popupMode = mode;
	}

	public void setToolButtonStyle(Qt.ToolButtonStyle style) {
		toolButtonStyle = style;
	}
}
