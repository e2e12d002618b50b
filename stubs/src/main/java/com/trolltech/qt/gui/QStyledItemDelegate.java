// Stand-in for Qt Jambi 4 (headless, see README): QStyledItemDelegate.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;

/** Nothing is painted; sizeHint is empty. */
public class QStyledItemDelegate extends QAbstractItemDelegate {

	public QStyledItemDelegate(QObject parent) {
		super(parent);
	}

	public QStyledItemDelegate() {
		this(null);
	}

	/**
	 * The locale is ignored and toString is used, whereas Qt formats numbers and dates by the
	 * locale.
	 */
	public String displayText(Object value, QLocale locale) {
		return value == null ? "" : value.toString();
	}

	@Override
	public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
	}

	@Override
	public QSize sizeHint(QStyleOptionViewItem option, QModelIndex index) {
		return new QSize(0, 0);
	}
}
