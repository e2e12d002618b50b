// Stand-in for Qt Jambi 4 (headless, see README): QStringListModel.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

/** A list of strings shown as one column; display and edit role both read and write the string. */
public class QStringListModel extends QAbstractListModel {

	private final List<String> strings = new ArrayList<String>();

	public QStringListModel(QObject parent) {
		super(parent);
	}

	public QStringListModel() {
		this((QObject) null);
	}

	public QStringListModel(List<String> strings, QObject parent) {
		super(parent);
		this.strings.addAll(strings);
	}

	public List<String> stringList() { return new ArrayList<String>(strings); }

	public void setStringList(List<String> strings) {
		beginResetModel();
		this.strings.clear();
		this.strings.addAll(strings);
		endResetModel();
	}

	@Override
	public int rowCount(QModelIndex parent) {
		return parent == null ? strings.size() : 0;
	}

	@Override
	public Object data(QModelIndex index, int role) {
		if (index == null || index.row() >= strings.size() || (role != Qt.ItemDataRole.DisplayRole && role != Qt.ItemDataRole.EditRole))
			return null;
		return strings.get(index.row());
	}

	@Override
	public boolean setData(QModelIndex index, Object value, int role) {
		if (index == null || index.row() >= strings.size() || (role != Qt.ItemDataRole.DisplayRole && role != Qt.ItemDataRole.EditRole))
			return false;
		// A null value is kept as null in this stub; Qt Jambi stores the value converted to a
		// string, so an empty value becomes an empty string there.
		strings.set(index.row(), value == null ? null : value.toString());
		dataChanged.emit(index, index);
		return true;
	}

	/** Inserts empty strings. */
	@Override
	public boolean insertRows(int row, int count, QModelIndex parent) {
		if (count < 1 || row < 0 || row > strings.size() || parent != null)
			return false;
		beginInsertRows(parent, row, row + count - 1);
		for (int i = 0; i < count; i++)
			strings.add(row, "");
		endInsertRows();
		return true;
	}

	@Override
	public boolean removeRows(int row, int count, QModelIndex parent) {
		if (count < 1 || row < 0 || row + count > strings.size() || parent != null)
			return false;
		beginRemoveRows(parent, row, row + count - 1);
		strings.subList(row, row + count).clear();
		endRemoveRows();
		return true;
	}
}
