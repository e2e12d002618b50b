// Stand-in for Qt Jambi 4 (headless, see README): QStyleOptionViewItem.
package com.trolltech.qt.gui;

public class QStyleOptionViewItem extends QStyleOption {
	private QFont font = QApplication.font();

	public QStyleOptionViewItem() {
	}

	public QStyleOptionViewItem(QStyleOptionViewItem other) {
		super(other);
		font = other.font;
	}

	public QFont font() {
		return font;
	}

	public void setFont(QFont font) {
		this.font = font;
	}
}
