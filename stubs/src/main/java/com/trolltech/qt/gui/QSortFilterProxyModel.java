// Stand-in for Qt Jambi 4 (headless, see README): QSortFilterProxyModel.
package com.trolltech.qt.gui;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

/**
 * Shows, under each source parent, the source rows that filterAcceptsRow lets through, ordered by
 * lessThan on the sort column (source order until sort is called). A proxy index carries the id of
 * its source parent; row lists are built on demand and rebuilt when the source changes.
 */
public class QSortFilterProxyModel extends QAbstractProxyModel {

	/** Source parent of id n is parents.get(n); id 0 is the root (null). */
	private final List<QModelIndex> parents = new ArrayList<QModelIndex>();
	private final Map<QModelIndex, List<Integer>> rowMaps = new HashMap<QModelIndex, List<Integer>>();
	private int sortColumn = -1;
	private Qt.SortOrder sortOrder = Qt.SortOrder.AscendingOrder;

	public QSortFilterProxyModel(QObject parent) {
		super(parent);
		parents.add(null);
	}

	public QSortFilterProxyModel() {
		this(null);
	}

	@Override
	public void setSourceModel(QAbstractItemModel sourceModel) {
		beginResetModel();
		super.setSourceModel(sourceModel);
		clearMapping();
		sourceModel.dataChanged.connect(this, "invalidate()");
		sourceModel.layoutChanged.connect(this, "invalidate()");
		sourceModel.modelReset.connect(this, "sourceReset()");
		endResetModel();
	}

	@SuppressWarnings("unused")
	private void sourceReset() {
		beginResetModel();
		clearMapping();
		endResetModel();
	}

	private void clearMapping() {
		rowMaps.clear();
		parents.subList(1, parents.size()).clear();
	}

	/** Filters and sorts again. */
	public void invalidate() {
		layoutAboutToBeChanged.emit();
		rowMaps.clear();
		layoutChanged.emit();
	}

	protected boolean filterAcceptsRow(int sourceRow, QModelIndex sourceParent) {
		return true;
	}

	/** Compares the display data: numbers by value, anything else as text. */
	protected boolean lessThan(QModelIndex left, QModelIndex right) {
		return variantLessThan(left.data(Qt.ItemDataRole.DisplayRole), right.data(Qt.ItemDataRole.DisplayRole));
	}

	@Override
	public void sort(int column, Qt.SortOrder order) {
		sortColumn = column;
		sortOrder = order;
		invalidate();
	}

	private List<Integer> rows(final QModelIndex sourceParent) {
		List<Integer> rows = rowMaps.get(sourceParent);
		if (rows == null) {
			rows = new ArrayList<Integer>();
			for (int r = 0; r < sourceModel().rowCount(sourceParent); r++)
				if (filterAcceptsRow(r, sourceParent))
					rows.add(r);
			if (sortColumn >= 0)
				rows = stableSort(rows, new Comparator<Integer>() {
					public int compare(Integer a, Integer b) {
						QModelIndex left = sourceModel().index(a, sortColumn, sourceParent);
						QModelIndex right = sourceModel().index(b, sortColumn, sourceParent);
						return (sortOrder == Qt.SortOrder.AscendingOrder ? lessThan(left, right) : lessThan(right, left)) ? -1 : 0;
					}
				});
			rowMaps.put(sourceParent, rows);
		}
		return rows;
	}

	private long idOf(QModelIndex sourceParent) {
		int id = parents.indexOf(sourceParent);
		if (id < 0) {
			parents.add(sourceParent);
			id = parents.size() - 1;
		}
		return id;
	}

	@Override
	public QModelIndex mapToSource(QModelIndex proxyIndex) {
		if (proxyIndex == null)
			return null;
		QModelIndex sourceParent = parents.get((int) proxyIndex.internalId());
		List<Integer> rows = rows(sourceParent);
		return proxyIndex.row() < rows.size() ? sourceModel().index(rows.get(proxyIndex.row()), proxyIndex.column(), sourceParent) : null;
	}

	/** Null when the source row is filtered out. */
	@Override
	public QModelIndex mapFromSource(QModelIndex sourceIndex) {
		if (sourceIndex == null)
			return null;
		QModelIndex sourceParent = sourceIndex.parent();
		int row = rows(sourceParent).indexOf(sourceIndex.row());
		return row < 0 ? null : createIndex(row, sourceIndex.column(), idOf(sourceParent));
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		QModelIndex sourceParent = mapToSource(parent);
		if (sourceParent != null)
			sourceParent = sourceModel().index(sourceParent.row(), 0, sourceParent.parent());
		if (row < 0 || row >= rows(sourceParent).size() || column < 0 || column >= sourceModel().columnCount(sourceParent))
			return null;
		return createIndex(row, column, idOf(sourceParent));
	}

	@Override
	public QModelIndex parent(QModelIndex child) {
		return child == null ? null : mapFromSource(parents.get((int) child.internalId()));
	}

	@Override
	public int rowCount(QModelIndex parent) {
		return rows(mapToSource(parent)).size();
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return sourceModel().columnCount(mapToSource(parent));
	}

	/** Qt's default ordering of two data values: numbers by value, anything else as locale-aware text. */
	static boolean variantLessThan(Object left, Object right) {
		if (left instanceof Number && right instanceof Number)
			return ((Number) left).doubleValue() < ((Number) right).doubleValue();
		return Collator.getInstance().compare(left == null ? "" : left.toString(), right == null ? "" : right.toString()) < 0;
	}

	/** Stable merge sort that only asks whether one element is less than another (compare < 0). */
	static <T> List<T> stableSort(List<T> list, Comparator<T> less) {
		if (list.size() < 2)
			return list;
		List<T> a = stableSort(new ArrayList<T>(list.subList(0, list.size() / 2)), less);
		List<T> b = stableSort(new ArrayList<T>(list.subList(list.size() / 2, list.size())), less);
		List<T> merged = new ArrayList<T>(list.size());
		int i = 0, j = 0;
		while (i < a.size() && j < b.size())
			merged.add(less.compare(b.get(j), a.get(i)) < 0 ? b.get(j++) : a.get(i++));
		merged.addAll(a.subList(i, a.size()));
		merged.addAll(b.subList(j, b.size()));
		return merged;
	}
}
