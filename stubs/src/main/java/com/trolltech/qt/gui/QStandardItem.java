// Stand-in for Qt Jambi 4 (headless, see README): QStandardItem.
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.core.Qt;

/** Holds its data per role; a change is reported as dataChanged by the model holding the item. */
public class QStandardItem {

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
	private boolean editable = true;
	QStandardItemModel model;

	public QStandardItem() {
	}

	public QStandardItem(String text) {
		values.put(Qt.ItemDataRole.DisplayRole, text);
	}

	/** Data of role UserRole + 1, the role setData(Object) writes. */
	public Object data() {
		return data(Qt.ItemDataRole.UserRole + 1);
	}

	/** The edit role is the display role, as in Qt. */
	public Object data(int role) {
		return values.get(role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role);
	}

	public void setData(Object value) {
		setData(value, Qt.ItemDataRole.UserRole + 1);
	}

	public void setData(Object value, int role) {
		values.put(role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role, value);
		if (model != null)
			model.itemChanged(this);
	}

	public String text() {
		Object text = data(Qt.ItemDataRole.DisplayRole);
		return text == null ? "" : text.toString();
	}

	public boolean isEditable() { return editable; }

	public void setEditable(boolean editable) { this.editable = editable; }
}
