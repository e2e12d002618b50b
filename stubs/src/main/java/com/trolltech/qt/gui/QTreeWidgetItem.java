// Stand-in for Qt Jambi 4 (headless, see README): QTreeWidgetItem.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.Qt;

/** Holds its children and its data per column and role. */
public class QTreeWidgetItem {

	private final List<Map<Integer, Object>> columns = new ArrayList<Map<Integer, Object>>();
	private final List<QTreeWidgetItem> children = new ArrayList<QTreeWidgetItem>();
	private QTreeWidgetItem parent;
	QTreeWidget tree;

	/** One column per string, holding it as display text. */
	public QTreeWidgetItem(List<String> strings) {
		for (int c = 0; c < strings.size(); c++)
			setData(c, Qt.ItemDataRole.DisplayRole, strings.get(c));
	}

	public QTreeWidgetItem() {
	}

	/** The edit role is the display role, as in Qt. */
	public Object data(int column, int role) {
		return column < 0 || column >= columns.size() ? null : columns.get(column).get(role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role);
	}

	public void setData(int column, int role, Object value) {
		if (column < 0)
			return;
		while (columns.size() <= column)
			columns.add(new HashMap<Integer, Object>());
		columns.get(column).put(role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role, value);
		if (tree != null)
			tree.itemsChanged();
	}

	public String text(int column) {
		Object text = data(column, Qt.ItemDataRole.DisplayRole);
		return text == null ? "" : text.toString();
	}

	public void addChild(QTreeWidgetItem child) {
		child.parent = this;
		child.tree = tree;
		children.add(child);
		if (tree != null)
			tree.itemsChanged();
	}

	public QTreeWidgetItem child(int index) {
		return index < 0 || index >= children.size() ? null : children.get(index);
	}

	public int childCount() { return children.size(); }

	public QTreeWidgetItem parent() { return parent; }
}
