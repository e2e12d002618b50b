// Stand-in for Qt Jambi 4 (headless, see README): QItemSelectionModel.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;

/** Keeps the selected indexes and the current index of one model and reports their changes. */
public class QItemSelectionModel extends QObject {

	public enum SelectionFlag implements QtEnumerator {
		NoUpdate(0), Clear(1), Select(2), ClearAndSelect(3), Deselect(4), Toggle(8), Current(16), SelectCurrent(18),
		ToggleCurrent(24), Rows(32), Columns(64);
		private final int value;
		SelectionFlag(int value) { this.value = value; }
		public int value() { return value; }
	}

	public static class SelectionFlags extends QFlags<SelectionFlag> {
		public SelectionFlags(SelectionFlag... args) { super(args); }
	}

	/**
	 * Qt also has a currentColumnChanged signal, which does not exist and is never emitted here.
	 */
	public final Signal2<QModelIndex, QModelIndex> currentChanged = new Signal2<QModelIndex, QModelIndex>();
	public final Signal2<QModelIndex, QModelIndex> currentRowChanged = new Signal2<QModelIndex, QModelIndex>();
	public final Signal2<QItemSelection, QItemSelection> selectionChanged = new Signal2<QItemSelection, QItemSelection>();

	private final QAbstractItemModel model;
	private final Set<QModelIndex> selected = new LinkedHashSet<QModelIndex>();
	private QModelIndex currentIndex;

	public QItemSelectionModel(QAbstractItemModel model, QObject parent) {
		super(parent);
		this.model = model;
		if (model != null)
			model.modelReset.connect(this, "reset()");
	}

	public QItemSelectionModel(QAbstractItemModel model) {
		this(model, null);
	}

	public QAbstractItemModel model() { return model; }

	/**
	 * With no current index this gives null, where Qt gives an invalid QModelIndex, so callers
	 * here must check for null.
	 */
	public QModelIndex currentIndex() { return currentIndex; }

	public void setCurrentIndex(QModelIndex index, SelectionFlags command) {
		if (command.value() != 0)
			select(index, command);
		QModelIndex previous = currentIndex;
		currentIndex = index;
		if (!same(index, previous)) {
			currentChanged.emit(index, previous);
			if (index == null || previous == null || index.row() != previous.row() || !same(index.parent(), previous.parent()))
				currentRowChanged.emit(index, previous);
		}
	}

	public void select(QModelIndex index, SelectionFlags command) {
		select(new QItemSelection(index, index), command);
	}

	/** Applies Clear, then Select/Deselect/Toggle over the selection widened to whole rows/columns; emits selectionChanged with the difference. */
	public void select(QItemSelection selection, SelectionFlags command) {
		Set<QModelIndex> before = new LinkedHashSet<QModelIndex>(selected);
		if (command.isSet(SelectionFlag.Clear))
			selected.clear();
		for (QModelIndex index : selection.indexes()) {
			QItemSelection range = new QItemSelection();
			if (command.isSet(SelectionFlag.Rows))
				range.select(model.index(index.row(), 0, index.parent()), model.index(index.row(), model.columnCount(index.parent()) - 1, index.parent()));
			else if (command.isSet(SelectionFlag.Columns))
				range.select(model.index(0, index.column(), index.parent()), model.index(model.rowCount(index.parent()) - 1, index.column(), index.parent()));
			else
				range.select(index, index);
			for (QModelIndex i : range.indexes()) {
				if (command.isSet(SelectionFlag.Toggle))
					toggle(i);
				else if (command.isSet(SelectionFlag.Deselect))
					selected.remove(i);
				else if (command.isSet(SelectionFlag.Select))
					selected.add(i);
			}
		}
		emitChanges(before);
	}

	private void toggle(QModelIndex index) {
		if (!selected.remove(index))
			selected.add(index);
	}

	private void emitChanges(Set<QModelIndex> before) {
		Set<QModelIndex> added = new LinkedHashSet<QModelIndex>(selected);
		added.removeAll(before);
		before.removeAll(selected);
		if (!added.isEmpty() || !before.isEmpty())
			selectionChanged.emit(new QItemSelection(added), new QItemSelection(before));
	}

	public void clearSelection() {
		Set<QModelIndex> before = new LinkedHashSet<QModelIndex>(selected);
		selected.clear();
		emitChanges(before);
	}

	public void clear() {
		clearSelection();
		QModelIndex previous = currentIndex;
		currentIndex = null;
		if (previous != null) {
			currentChanged.emit(null, previous);
			currentRowChanged.emit(null, previous);
		}
	}

	/** Forgets selection and current index without signals, as on a model reset. */
	public void reset() {
		selected.clear();
		currentIndex = null;
	}

	public boolean isSelected(QModelIndex index) { return index != null && selected.contains(index); }

	public boolean hasSelection() { return !selected.isEmpty(); }

	public QItemSelection selection() { return new QItemSelection(selected); }

	public List<QModelIndex> selectedIndexes() { return new ArrayList<QModelIndex>(selected); }

	public List<QModelIndex> selectedRows() { return selectedRows(0); }

	/** One index (in the given column) per row whose columns are all selected. */
	public List<QModelIndex> selectedRows(int column) {
		List<QModelIndex> rows = new ArrayList<QModelIndex>();
		for (QModelIndex index : selected) {
			QModelIndex row = model.index(index.row(), column, index.parent());
			if (rows.contains(row))
				continue;
			boolean whole = true;
			for (int c = 0; c < model.columnCount(index.parent()) && whole; c++)
				whole = selected.contains(model.index(index.row(), c, index.parent()));
			if (whole)
				rows.add(row);
		}
		return rows;
	}

	private static boolean same(QModelIndex a, QModelIndex b) {
		return a == null ? b == null : a.equals(b);
	}
}
