// Stand-in for Qt Jambi 4 (headless, see README): QTableWidgetItem.
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.core.Qt;

/** Holds its data per role; a change is reported as dataChanged by the table holding the item. */
public class QTableWidgetItem {

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
	QTableWidget table;

	public QTableWidgetItem() {
	}

	public QTableWidgetItem(String text) {
		values.put(Qt.ItemDataRole.DisplayRole, text);
	}

	public QTableWidgetItem(QIcon icon, String text) {
		this(text);
		values.put(Qt.ItemDataRole.DecorationRole, icon);
	}

	/** The edit role is the display role, as in Qt. */
	public Object data(int role) {
		return values.get(role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role);
	}

	public void setData(int role, Object value) {
		values.put(role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role, value);
		if (table != null)
			table.itemChanged(this);
	}

	public String text() {
		Object text = data(Qt.ItemDataRole.DisplayRole);
		return text == null ? "" : text.toString();
	}

	public void setTextAlignment(int alignment) {
		setData(Qt.ItemDataRole.TextAlignmentRole, alignment);
	}

	public void setToolTip(String toolTip) {
		setData(Qt.ItemDataRole.ToolTipRole, toolTip);
	}

	public int row() {
		return table == null ? -1 : table.row(this);
	}

	public int column() {
		return table == null ? -1 : table.column(this);
	}

	/** Compares the display data: numbers by value, anything else as text. */
	public boolean operator_less(QTableWidgetItem other) {
		return QSortFilterProxyModel.variantLessThan(data(Qt.ItemDataRole.DisplayRole), other.data(Qt.ItemDataRole.DisplayRole));
	}
}
