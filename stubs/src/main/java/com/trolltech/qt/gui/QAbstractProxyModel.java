// Stand-in for Qt Jambi 4 (headless, see README): QAbstractProxyModel.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

/** Answers data through mapToSource from its source model. */
public abstract class QAbstractProxyModel extends QAbstractItemModel {

	private QAbstractItemModel sourceModel;

	public QAbstractProxyModel(QObject parent) {
		super(parent);
	}

	public QAbstractProxyModel() {
		this(null);
	}

	public QAbstractItemModel sourceModel() { return sourceModel; }

	public void setSourceModel(QAbstractItemModel sourceModel) { this.sourceModel = sourceModel; }

	public abstract QModelIndex mapFromSource(QModelIndex sourceIndex);

	public abstract QModelIndex mapToSource(QModelIndex proxyIndex);

	@Override
	public Object data(QModelIndex proxyIndex, int role) {
		// Before setSourceModel this throws NullPointerException, whereas Qt falls back to an
		// empty model.
		return sourceModel.data(mapToSource(proxyIndex), role);
	}

	@Override
	public boolean setData(QModelIndex index, Object value, int role) {
		return sourceModel.setData(mapToSource(index), value, role);
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		return sourceModel.headerData(section, orientation, role);
	}
}
