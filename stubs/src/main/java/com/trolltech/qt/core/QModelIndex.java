// Stand-in for Qt Jambi 4 (headless, see README): QModelIndex (a value; an invalid index is null, as in Qt Jambi).
package com.trolltech.qt.core;

public final class QModelIndex {
	private final int row;
	private final int column;
	private final long internalId;
	private final QAbstractItemModel model;

	QModelIndex(int row, int column, long internalId, QAbstractItemModel model) {
		this.row = row;
		this.column = column;
		this.internalId = internalId;
		this.model = model;
	}

	public int row() {
		return row;
	}

	public int column() {
		return column;
	}

	public long internalId() {
		return internalId;
	}

	public QAbstractItemModel model() {
		return model;
	}

	public Object data() {
		return data(Qt.ItemDataRole.DisplayRole);
	}

	public Object data(int role) {
		return model.data(this, role);
	}

	public QModelIndex parent() {
		return model.parent(this);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof QModelIndex))
			return false;
		QModelIndex index = (QModelIndex) other;
		return index.row == row && index.column == column && index.internalId == internalId && index.model == model;
	}

	@Override
	public int hashCode() {
		return (row * 31 + column) * 31 + (int) (internalId ^ (internalId >>> 32));
	}

	@Override
	public String toString() {
		return "QModelIndex(" + row + "," + column + "," + internalId + ")";
	}
}
