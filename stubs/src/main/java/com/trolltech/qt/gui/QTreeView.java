// Stand-in for Qt Jambi 4 (headless, see README): QTreeView.
package com.trolltech.qt.gui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;

/** Keeps which rows are expanded; column widths live in its header; sorting asks the model to sort. */
public class QTreeView extends QAbstractItemView {

	public final Signal1<QModelIndex> expanded = new Signal1<QModelIndex>();

	private final QHeaderView header = new QHeaderView(Qt.Orientation.Horizontal, this);
	/** After expandAll every row counts as expanded except the ones collapsed since. */
	private boolean allExpanded;
	private final Set<QModelIndex> toggled = new HashSet<QModelIndex>();
	private boolean headerHidden;
	private int indentation = 20;
	private boolean rootIsDecorated = true;
	private boolean sortingEnabled;
	private boolean uniformRowHeights;

	public QTreeView(QWidget parent) {
		super(parent);
	}

	public QTreeView() {
		this(null);
	}

	/** With sorting on, the new model is sorted by the header's sort indicator, as Qt 4.8 does. */
	@Override
	public void setModel(QAbstractItemModel model) {
		super.setModel(model);
		header.setModel(model);
		allExpanded = false;
		toggled.clear();
		if (sortingEnabled && model != null)
			model.sort(header.sortIndicatorSection(), header.sortIndicatorOrder());
	}

	public QHeaderView header() { return header; }

	@Override
	protected QHeaderView columnHeader() { return header; }

	@Override
	void addRows(List<QModelIndex> rows, QModelIndex parent) {
		for (int r = 0; r < model().rowCount(parent); r++) {
			QModelIndex index = model().index(r, 0, parent);
			rows.add(index);
			if (isExpanded(index))
				addRows(rows, index);
		}
	}

	public boolean isExpanded(QModelIndex index) {
		return index != null && allExpanded != toggled.contains(index);
	}

	public void expand(QModelIndex index) {
		if (index == null || isExpanded(index))
			return;
		setExpandedState(index);
		expanded.emit(index);
	}

	/**
	 * Qt emits a collapsed signal here; this stub has none, so collapsing emits nothing.
	 */
	public void collapse(QModelIndex index) {
		if (isExpanded(index))
			setExpandedState(index);
	}

	private void setExpandedState(QModelIndex index) {
		if (!toggled.remove(index))
			toggled.add(index);
	}

	public void expandAll() {
		allExpanded = true;
		toggled.clear();
	}

	public void collapseAll() {
		allExpanded = false;
		toggled.clear();
	}

	/** Nothing is drawn. */
	protected void drawBranches(QPainter painter, QRect rect, QModelIndex index) {
	}

	public int columnWidth(int column) { return header.sectionSize(column); }

	public void setColumnWidth(int column, int width) { header.resizeSection(column, width); }

	public boolean isHeaderHidden() { return headerHidden; }

	/**
	 * Only the flag changes, so header().isHidden() stays as it was, whereas in Qt this hides the
	 * header widget itself.
	 */
	public void setHeaderHidden(boolean hide) { this.headerHidden = hide; }

	public int indentation() { return indentation; }

	public void setIndentation(int i) { this.indentation = i; }

	public boolean rootIsDecorated() { return rootIsDecorated; }

	public void setRootIsDecorated(boolean show) { this.rootIsDecorated = show; }

	public boolean isSortingEnabled() { return sortingEnabled; }

	/** Enabling sorts by the header's sort indicator, as Qt does. */
	public void setSortingEnabled(boolean enable) {
		this.sortingEnabled = enable;
		if (enable)
			sortByColumn(header.sortIndicatorSection(), header.sortIndicatorOrder());
	}

	public boolean uniformRowHeights() { return uniformRowHeights; }

	public void setUniformRowHeights(boolean uniform) { this.uniformRowHeights = uniform; }

	public void sortByColumn(int column, Qt.SortOrder order) {
		header.setSortIndicator(column, order);
		if (model() != null && column >= 0)
			model().sort(column, order);
	}
}
