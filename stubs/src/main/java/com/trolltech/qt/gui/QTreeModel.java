// Stand-in for Qt Jambi 4 (headless, see README): QTreeModel.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

/**
 * One-column tree over plain objects: the subclass answers child/childCount/text for a parent
 * object (null = root). Each object met gets an internal id; its index carries the id, and the
 * model remembers the object's parent id and row.
 */
public abstract class QTreeModel extends QAbstractItemModel {

	private static class Node {
		final Object value;
		long parentId;
		int row;
		Node(Object value) { this.value = value; }
	}

	/** Node of id n is nodes.get(n - 1); id 0 is the root. */
	private final List<Node> nodes = new ArrayList<Node>();
	private final Map<Object, Long> ids = new IdentityHashMap<Object, Long>();

	public QTreeModel(QObject parent) {
		super(parent);
	}

	public QTreeModel() {
		this(null);
	}

	public abstract Object child(Object parent, int index);

	public abstract int childCount(Object parent);

	public abstract String text(Object value);

	public QIcon icon(Object value) {
		return null;
	}

	/** Display role gives text(value), decoration role icon(value). */
	public Object data(Object value, int role) {
		if (role == Qt.ItemDataRole.DisplayRole)
			return text(value);
		if (role == Qt.ItemDataRole.DecorationRole)
			return icon(value);
		return null;
	}

	@Override
	public Object data(QModelIndex index, int role) {
		return data(indexToValue(index), role);
	}

	public Object indexToValue(QModelIndex index) {
		return index == null ? null : nodes.get((int) index.internalId() - 1).value;
	}

	public QModelIndex valueToIndex(Object value) {
		Long id = ids.get(value);
		return id == null ? null : createIndex(nodes.get((int) (id - 1)).row, 0, id.longValue());
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		Object parentValue = indexToValue(parent);
		if (row < 0 || column != 0 || row >= childCount(parentValue))
			return null;
		Object value = child(parentValue, row);
		Long id = ids.get(value);
		if (id == null) {
			nodes.add(new Node(value));
			id = Long.valueOf(nodes.size());
			ids.put(value, id);
		}
		Node node = nodes.get((int) (id - 1));
		node.parentId = parent == null ? 0 : parent.internalId();
		node.row = row;
		return createIndex(row, column, id.longValue());
	}

	@Override
	public QModelIndex parent(QModelIndex child) {
		if (child == null)
			return null;
		long parentId = nodes.get((int) child.internalId() - 1).parentId;
		return parentId == 0 ? null : createIndex(nodes.get((int) parentId - 1).row, 0, parentId);
	}

	@Override
	public int rowCount(QModelIndex parent) {
		return childCount(indexToValue(parent));
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return 1;
	}
}
