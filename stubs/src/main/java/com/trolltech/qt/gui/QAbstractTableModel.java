// Stand-in for Qt Jambi 4 (headless, see README): QAbstractTableModel.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;

/** A flat model: indexes exist only under the root and only inside rowCount x columnCount. */
public abstract class QAbstractTableModel extends QAbstractItemModel {

	public QAbstractTableModel(QObject parent) {
		super(parent);
	}

	public QAbstractTableModel() {
		this(null);
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		if (parent != null || row < 0 || column < 0 || row >= rowCount(parent) || column >= columnCount(parent))
			return null;
		return createIndex(row, column);
	}

	@Override
	public QModelIndex parent(QModelIndex child) {
		return null;
	}

	@Override
	public boolean hasChildren(QModelIndex parent) {
		return parent == null && rowCount(parent) > 0 && columnCount(parent) > 0;
	}
}
