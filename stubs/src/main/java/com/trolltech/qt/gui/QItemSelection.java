// Stand-in for Qt Jambi 4 (headless, see README): QItemSelection.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.trolltech.qt.core.QModelIndex;

/** A selection held as the single indexes it covers, in the order they were selected. */
public class QItemSelection {

	private final Set<QModelIndex> indexes = new LinkedHashSet<QModelIndex>();

	public QItemSelection() {
	}

	public QItemSelection(QModelIndex topLeft, QModelIndex bottomRight) {
		select(topLeft, bottomRight);
	}

	QItemSelection(Collection<QModelIndex> indexes) {
		this.indexes.addAll(indexes);
	}

	/** Adds every index of the range (both corners share a parent). */
	public void select(QModelIndex topLeft, QModelIndex bottomRight) {
		if (topLeft == null || bottomRight == null)
			return;
		for (int r = topLeft.row(); r <= bottomRight.row(); r++)
			for (int c = topLeft.column(); c <= bottomRight.column(); c++)
				indexes.add(topLeft.model().index(r, c, topLeft.parent()));
	}

	public boolean contains(QModelIndex index) { return indexes.contains(index); }

	public List<QModelIndex> indexes() { return new ArrayList<QModelIndex>(indexes); }

	public boolean isEmpty() { return indexes.isEmpty(); }
}
