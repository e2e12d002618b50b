// Stand-in for Qt Jambi 4 (headless, see README): QAbstractItemDelegate.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;

public abstract class QAbstractItemDelegate extends QObject {

	public QAbstractItemDelegate(QObject parent) {
		super(parent);
	}

	public QAbstractItemDelegate() {
		this(null);
	}

	public abstract void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index);

	public abstract QSize sizeHint(QStyleOptionViewItem option, QModelIndex index);

	/** No editor by default. */
	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
		return null;
	}

	/** The event is not handled by default. */
	public boolean editorEvent(QEvent event, QAbstractItemModel model, QStyleOptionViewItem option, QModelIndex index) {
		return false;
	}
}
