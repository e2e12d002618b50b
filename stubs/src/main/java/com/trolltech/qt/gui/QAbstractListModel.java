// Stand-in for Qt Jambi 4 (headless, see README): QAbstractListModel.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;

/** A one-column flat model. */
public abstract class QAbstractListModel extends QAbstractItemModel {

	public QAbstractListModel(QObject parent) {
		super(parent);
	}

	public QAbstractListModel() {
		this(null);
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		if (parent != null || row < 0 || column != 0 || row >= rowCount(parent))
			return null;
		return createIndex(row, column);
	}

	@Override
	public QModelIndex parent(QModelIndex child) {
		return null;
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return parent == null ? 1 : 0;
	}

	@Override
	public boolean hasChildren(QModelIndex parent) {
		return parent == null && rowCount(parent) > 0;
	}
}
