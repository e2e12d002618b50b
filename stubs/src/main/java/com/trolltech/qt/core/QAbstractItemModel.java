// Stand-in for Qt Jambi 4 (headless, see README): QAbstractItemModel.
package com.trolltech.qt.core;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class QAbstractItemModel extends QObject {
	public final Signal2<QModelIndex, QModelIndex> dataChanged = new Signal2<QModelIndex, QModelIndex>();
	public final Signal0 layoutAboutToBeChanged = new Signal0();
	public final Signal0 layoutChanged = new Signal0();
	public final Signal0 modelAboutToBeReset = new Signal0();
	public final Signal0 modelReset = new Signal0();
	public final Signal3<QModelIndex, Integer, Integer> rowsAboutToBeInserted = new Signal3<QModelIndex, Integer, Integer>();
	public final Signal3<QModelIndex, Integer, Integer> rowsInserted = new Signal3<QModelIndex, Integer, Integer>();
	public final Signal3<QModelIndex, Integer, Integer> rowsAboutToBeRemoved = new Signal3<QModelIndex, Integer, Integer>();
	public final Signal3<QModelIndex, Integer, Integer> rowsRemoved = new Signal3<QModelIndex, Integer, Integer>();
	public final Signal5<QModelIndex, Integer, Integer, QModelIndex, Integer> rowsAboutToBeMoved = new Signal5<QModelIndex, Integer, Integer, QModelIndex, Integer>();
	public final Signal5<QModelIndex, Integer, Integer, QModelIndex, Integer> rowsMoved = new Signal5<QModelIndex, Integer, Integer, QModelIndex, Integer>();

	/** The arguments of each begin...() call, for the matching end...() signal. */
	private final Deque<Object[]> pending = new ArrayDeque<Object[]>();

	public QAbstractItemModel() {
		this(null);
	}

	public QAbstractItemModel(QObject parent) {
		super(parent);
	}

	public abstract int rowCount(QModelIndex parent);

	public abstract int columnCount(QModelIndex parent);

	public abstract Object data(QModelIndex index, int role);

	public abstract QModelIndex index(int row, int column, QModelIndex parent);

	public abstract QModelIndex parent(QModelIndex child);

	public int rowCount() {
		return rowCount(null);
	}

	public int columnCount() {
		return columnCount(null);
	}

	public QModelIndex index(int row, int column) {
		return index(row, column, null);
	}

	public Object data(QModelIndex index) {
		return data(index, Qt.ItemDataRole.DisplayRole);
	}

	public Object data(int row, int column) {
		return data(row, column, Qt.ItemDataRole.DisplayRole);
	}

	public Object data(int row, int column, int role) {
		return data(index(row, column), role);
	}

	public boolean setData(QModelIndex index, Object value, int role) {
		return false;
	}

	public boolean setData(QModelIndex index, Object value) {
		return setData(index, value, Qt.ItemDataRole.EditRole);
	}

	public boolean hasChildren(QModelIndex parent) {
		return rowCount(parent) > 0 && columnCount(parent) > 0;
	}

	/**
	 * Always null in this stub, whereas Qt's default returns the section number plus one for the
	 * display role.
	 */
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		return null;
	}

	public boolean setHeaderData(int section, Qt.Orientation orientation, Object value, int role) {
		return false;
	}

	public boolean setHeaderData(int section, Qt.Orientation orientation, Object value) {
		return setHeaderData(section, orientation, value, Qt.ItemDataRole.EditRole);
	}

	public Qt.ItemFlags flags(QModelIndex index) {
		if (index == null)
			return new Qt.ItemFlags();
		return new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
	}

	public boolean canFetchMore(QModelIndex parent) {
		return false;
	}

	public void fetchMore(QModelIndex parent) {
	}

	public void sort(int column, Qt.SortOrder order) {
	}

	public boolean insertRows(int row, int count, QModelIndex parent) {
		return false;
	}

	public boolean insertRow(int row) {
		return insertRows(row, 1, null);
	}

	public boolean removeRows(int row, int count, QModelIndex parent) {
		return false;
	}

	public boolean removeRow(int row) {
		return removeRows(row, 1, null);
	}

	protected final QModelIndex createIndex(int row, int column) {
		return createIndex(row, column, 0L);
	}

	protected final QModelIndex createIndex(int row, int column, int internalId) {
		return createIndex(row, column, (long) internalId);
	}

	protected final QModelIndex createIndex(int row, int column, long internalId) {
		return new QModelIndex(row, column, internalId, this);
	}

	protected final void beginInsertRows(QModelIndex parent, int first, int last) {
		pending.push(new Object[] { parent, first, last });
		rowsAboutToBeInserted.emit(parent, first, last);
	}

	protected final void endInsertRows() {
		Object[] args = pending.pop();
		rowsInserted.emit((QModelIndex) args[0], (Integer) args[1], (Integer) args[2]);
	}

	protected final void beginRemoveRows(QModelIndex parent, int first, int last) {
		pending.push(new Object[] { parent, first, last });
		rowsAboutToBeRemoved.emit(parent, first, last);
	}

	protected final void endRemoveRows() {
		Object[] args = pending.pop();
		rowsRemoved.emit((QModelIndex) args[0], (Integer) args[1], (Integer) args[2]);
	}

	/**
	 * Always returns true and emits without checking the move; Qt returns false and emits nothing
	 * when the move is invalid, such as a destination row inside the moved range under the same
	 * parent.
	 */
	protected final boolean beginMoveRows(QModelIndex sourceParent, int sourceFirst, int sourceLast,
			QModelIndex destinationParent, int destinationChild) {
		pending.push(new Object[] { sourceParent, sourceFirst, sourceLast, destinationParent, destinationChild });
		rowsAboutToBeMoved.emit(sourceParent, sourceFirst, sourceLast, destinationParent, destinationChild);
		return true;
	}

	protected final void endMoveRows() {
		Object[] args = pending.pop();
		rowsMoved.emit((QModelIndex) args[0], (Integer) args[1], (Integer) args[2], (QModelIndex) args[3],
				(Integer) args[4]);
	}

	protected final void beginResetModel() {
		modelAboutToBeReset.emit();
	}

	protected final void endResetModel() {
		modelReset.emit();
	}
}
