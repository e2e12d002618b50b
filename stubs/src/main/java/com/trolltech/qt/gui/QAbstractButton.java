// Stand-in for Qt Jambi 4 (headless, see README): QAbstractButton.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QSize;

public abstract class QAbstractButton extends QWidget {
	public final Signal1<Boolean> clicked = new Signal1<Boolean>();
	public final Signal0 released = new Signal0();
	public final Signal1<Boolean> toggled = new Signal1<Boolean>();

	private String text = "";
	private QIcon icon = new QIcon();
	private QSize iconSize = new QSize(16, 16);
	private boolean checkable, checked;
	QButtonGroup group;

	public QAbstractButton(QWidget parent) {
		super(parent);
	}

	public String text() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public QIcon icon() {
		return icon;
	}

	public void setIcon(QIcon icon) {
		this.icon = icon == null ? new QIcon() : icon;
	}

	public QSize iconSize() {
		return iconSize;
	}

	public void setIconSize(QSize size) {
		iconSize = size;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public boolean isChecked() {
		return checked;
	}

	/** As in Qt: the checked button of an exclusive group cannot be unchecked; checking one unchecks the group's previous one. */
	public void setChecked(boolean checked) {
		if (!checkable || this.checked == checked)
			return;
		if (!checked && group != null && group.exclusive && group.checked == this)
			return;
		this.checked = checked;
		checkStateSet();
		if (group != null && group.exclusive) {
			QAbstractButton previous = group.checked;
			if (checked)
				group.checked = this;
			else if (previous == this)
				group.checked = null;
			if (checked && previous != null && previous != this)
				previous.setChecked(false);
		}
		toggled.emit(checked);
	}

	/** Called when the checked state changes, before toggled is emitted. */
	void checkStateSet() {
	}

	/** Does what a mouse click does: toggles a checkable button, then emits released and clicked (and the group's signals). */
	public void click() {
		if (!isEnabled())
			return;
		if (checkable)
			setChecked(!checked);
		released.emit();
		clicked.emit(checked);
		if (group != null) {
			group.buttonIdClicked.emit(group.id(this));
			group.buttonClicked.emit(this);
		}
	}
}
