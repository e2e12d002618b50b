// Stand-in for Qt Jambi 4 (headless, see README): QStandardItemModel.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

/** A flat table of QStandardItems (a cell may be empty) with header data. */
public class QStandardItemModel extends QAbstractItemModel {

	private final List<List<QStandardItem>> rows = new ArrayList<List<QStandardItem>>();
	private int columns;
	private final Map<String, Object> headers = new HashMap<String, Object>();

	public QStandardItemModel(int rows, int columns, QObject parent) {
		super(parent);
		this.columns = columns;
		for (int r = 0; r < rows; r++)
			this.rows.add(new ArrayList<QStandardItem>());
	}

	public QStandardItemModel(QObject parent) {
		this(0, 0, parent);
	}

	public QStandardItemModel() {
		this(0, 0, null);
	}

	public void appendRow(List<QStandardItem> items) {
		beginInsertRows(null, rows.size(), rows.size());
		for (QStandardItem item : items)
			item.model = this;
		rows.add(new ArrayList<QStandardItem>(items));
		columns = Math.max(columns, items.size());
		endInsertRows();
	}

	public void appendRow(QStandardItem item) {
		appendRow(Collections.singletonList(item));
	}

	/** Removes all items and header data; row and column count become 0. */
	public void clear() {
		beginResetModel();
		rows.clear();
		columns = 0;
		headers.clear();
		endResetModel();
	}

	public QStandardItem item(int row) {
		return item(row, 0);
	}

	public QStandardItem item(int row, int column) {
		if (row < 0 || row >= rows.size() || column < 0 || column >= rows.get(row).size())
			return null;
		return rows.get(row).get(column);
	}

	/**
	 * Only dataChanged is emitted for a changed item, whereas Qt's QStandardItemModel also emits
	 * its itemChanged signal with the item.
	 */
	void itemChanged(QStandardItem item) {
		for (int r = 0; r < rows.size(); r++) {
			int c = rows.get(r).indexOf(item);
			if (c >= 0) {
				QModelIndex index = index(r, c, null);
				dataChanged.emit(index, index);
			}
		}
	}

	@Override
	public int rowCount(QModelIndex parent) {
		return parent == null ? rows.size() : 0;
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return parent == null ? columns : 0;
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		if (parent != null || row < 0 || column < 0 || row >= rows.size() || column >= columns)
			return null;
		return createIndex(row, column);
	}

	@Override
	public QModelIndex parent(QModelIndex child) {
		return null;
	}

	@Override
	public Object data(QModelIndex index, int role) {
		QStandardItem item = index == null ? null : item(index.row(), index.column());
		return item == null ? null : item.data(role);
	}

	/** An empty cell gets a new item. */
	@Override
	public boolean setData(QModelIndex index, Object value, int role) {
		if (index == null)
			return false;
		QStandardItem item = item(index.row(), index.column());
		if (item == null) {
			List<QStandardItem> row = rows.get(index.row());
			while (row.size() <= index.column())
				row.add(null);
			item = new QStandardItem();
			item.model = this;
			row.set(index.column(), item);
		}
		item.setData(value, role);
		return true;
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		String key = orientation + ":" + section + ":" + (role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role);
		return headers.containsKey(key) ? headers.get(key) : super.headerData(section, orientation, role);
	}

	@Override
	public boolean setHeaderData(int section, Qt.Orientation orientation, Object value, int role) {
		// This stores a value for any section, even one outside the row or column count. It always
		// returns true and emits no headerDataChanged, whereas Qt returns false for a section out
		// of range and emits headerDataChanged on a change.
		headers.put(orientation + ":" + section + ":" + (role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role), value);
		return true;
	}

	@Override
	public boolean removeRows(int row, int count, QModelIndex parent) {
		if (count < 1 || row < 0 || row + count > rows.size() || parent != null)
			return false;
		beginRemoveRows(parent, row, row + count - 1);
		rows.subList(row, row + count).clear();
		endRemoveRows();
		return true;
	}
}
