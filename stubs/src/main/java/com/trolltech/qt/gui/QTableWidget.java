// Stand-in for Qt Jambi 4 (headless, see README): QTableWidget.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

/** A table view over its own model of QTableWidgetItems (a cell may be empty). */
public class QTableWidget extends QTableView {

	public final Signal2<Integer, Integer> cellClicked = new Signal2<Integer, Integer>();
	public final Signal2<Integer, Integer> cellEntered = new Signal2<Integer, Integer>();
	public final Signal1<QTableWidgetItem> itemDoubleClicked = new Signal1<QTableWidgetItem>();

	private final TableModel tableModel = new TableModel();

	public QTableWidget(QWidget parent) {
		super(parent);
		setModel(tableModel);
		clicked.connect(this, "emitCellClicked(QModelIndex)");
		doubleClicked.connect(this, "emitItemDoubleClicked(QModelIndex)");
	}

	public QTableWidget() {
		this(null);
	}

	@SuppressWarnings("unused")
	private void emitCellClicked(QModelIndex index) {
		cellClicked.emit(index.row(), index.column());
	}

	@SuppressWarnings("unused")
	private void emitItemDoubleClicked(QModelIndex index) {
		QTableWidgetItem item = item(index.row(), index.column());
		if (item != null)
			itemDoubleClicked.emit(item);
	}

	public int rowCount() { return tableModel.rows.size(); }

	public void setRowCount(int rows) { tableModel.setRowCount(rows); }

	public int columnCount() { return tableModel.columns; }

	public void setColumnCount(int columns) { tableModel.setColumnCount(columns); }

	public void insertRow(int row) { tableModel.insertRows(row, 1, null); }

	public QTableWidgetItem item(int row, int column) {
		if (row < 0 || row >= rowCount() || column < 0 || column >= columnCount())
			return null;
		return tableModel.rows.get(row)[column];
	}

	/** The item replaces the one in the cell; cells outside the table are ignored. */
	public void setItem(int row, int column, QTableWidgetItem item) {
		if (row < 0 || row >= rowCount() || column < 0 || column >= columnCount())
			return;
		// The replaced item is only detached from this table and stays usable, whereas Qt deletes
		// it.
		QTableWidgetItem old = tableModel.rows.get(row)[column];
		if (old != null)
			old.table = null;
		tableModel.rows.get(row)[column] = item;
		if (item != null)
			item.table = this;
		QModelIndex index = tableModel.index(row, column, null);
		// Only the model's dataChanged is emitted here and in itemChanged, whereas Qt's
		// QTableWidget also emits its itemChanged and cellChanged signals for the cell.
		tableModel.dataChanged.emit(index, index);
	}

	public QTableWidgetItem horizontalHeaderItem(int column) { return tableModel.headerItems.get(column); }

	/**
	 * The replaced header item is not deleted and headerDataChanged is not emitted, unlike Qt,
	 * which does both.
	 */
	public void setHorizontalHeaderItem(int column, QTableWidgetItem item) {
		if (column >= 0 && column < columnCount())
			tableModel.headerItems.put(column, item);
	}

	/** One header item per label, as far as there are columns. */
	public void setHorizontalHeaderLabels(List<String> labels) {
		for (int c = 0; c < labels.size() && c < columnCount(); c++)
			setHorizontalHeaderItem(c, new QTableWidgetItem(labels.get(c)));
	}

	public int row(QTableWidgetItem item) {
		for (int r = 0; r < rowCount(); r++)
			if (Arrays.asList(tableModel.rows.get(r)).contains(item))
				return r;
		return -1;
	}

	public int column(QTableWidgetItem item) {
		int r = row(item);
		return r < 0 ? -1 : Arrays.asList(tableModel.rows.get(r)).indexOf(item);
	}

	void itemChanged(QTableWidgetItem item) {
		QModelIndex index = tableModel.index(row(item), column(item), null);
		if (index != null)
			tableModel.dataChanged.emit(index, index);
	}

	private class TableModel extends QAbstractTableModel {

		final List<QTableWidgetItem[]> rows = new ArrayList<QTableWidgetItem[]>();
		final Map<Integer, QTableWidgetItem> headerItems = new HashMap<Integer, QTableWidgetItem>();
		int columns;

		void setRowCount(int count) {
			if (count > rows.size())
				insertRows(rows.size(), count - rows.size(), null);
			else if (count < rows.size())
				removeRows(count, rows.size() - count, null);
		}

		/**
		 * This emits layoutAboutToBeChanged and layoutChanged instead of the column insert and
		 * remove signals Qt's model emits. Header items past the new count stay in headerItems,
		 * whereas Qt drops them with their columns.
		 */
		void setColumnCount(int count) {
			layoutAboutToBeChanged.emit();
			columns = count;
			for (int r = 0; r < rows.size(); r++)
				rows.set(r, Arrays.copyOf(rows.get(r), count));
			layoutChanged.emit();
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
		public Object data(QModelIndex index, int role) {
			QTableWidgetItem item = index == null ? null : rows.get(index.row())[index.column()];
			return item == null ? null : item.data(role);
		}

		/** An empty cell gets a new item; the item reports the change. */
		@Override
		public boolean setData(QModelIndex index, Object value, int role) {
			if (index == null)
				return false;
			QTableWidgetItem item = rows.get(index.row())[index.column()];
			if (item == null) {
				item = new QTableWidgetItem();
				rows.get(index.row())[index.column()] = item;
				item.table = QTableWidget.this;
			}
			item.setData(role, value);
			return true;
		}

		@Override
		public Object headerData(int section, Qt.Orientation orientation, int role) {
			QTableWidgetItem item = orientation == Qt.Orientation.Horizontal ? headerItems.get(section) : null;
			return item != null ? item.data(role) : super.headerData(section, orientation, role);
		}

		@Override
		public boolean insertRows(int row, int count, QModelIndex parent) {
			if (count < 1 || row < 0 || row > rows.size() || parent != null)
				return false;
			beginInsertRows(parent, row, row + count - 1);
			for (int i = 0; i < count; i++)
				rows.add(row, new QTableWidgetItem[columns]);
			endInsertRows();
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

		/** Stable sort by the items' operator_less; rows without an item in the column stay at the bottom. */
		@Override
		public void sort(final int column, final Qt.SortOrder order) {
			if (column < 0 || column >= columns)
				return;
			layoutAboutToBeChanged.emit();
			List<QTableWidgetItem[]> filled = new ArrayList<QTableWidgetItem[]>();
			List<QTableWidgetItem[]> empty = new ArrayList<QTableWidgetItem[]>();
			for (QTableWidgetItem[] row : rows)
				(row[column] == null ? empty : filled).add(row);
			filled = QSortFilterProxyModel.stableSort(filled, new Comparator<QTableWidgetItem[]>() {
				public int compare(QTableWidgetItem[] a, QTableWidgetItem[] b) {
					boolean less = order == Qt.SortOrder.AscendingOrder ? a[column].operator_less(b[column]) : b[column].operator_less(a[column]);
					return less ? -1 : 0;
				}
			});
			rows.clear();
			rows.addAll(filled);
			rows.addAll(empty);
			layoutChanged.emit();
		}
	}
}
