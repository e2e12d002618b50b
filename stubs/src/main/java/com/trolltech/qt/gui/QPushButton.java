// Stand-in for Qt Jambi 4 (headless, see README): QPushButton.
package com.trolltech.qt.gui;

public class QPushButton extends QAbstractButton {
	private boolean isDefault, flat;
	private QMenu menu;

	public QPushButton() {
		this((QWidget) null);
	}

	public QPushButton(QWidget parent) {
		super(parent);
	}

	public QPushButton(String text) {
		this(text, null);
	}

	public QPushButton(String text, QWidget parent) {
		super(parent);
		setText(text);
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	/**
	 * Only stored here; Qt also opens the menu on press.
	 */
	public void setMenu(QMenu menu) {
		this.menu = menu;
	}
}
