// Stand-in for Qt Jambi 4 (headless, see README): QTableView.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.Qt;

/** Column widths and row heights live in its two headers; sorting asks the model to sort. */
public class QTableView extends QAbstractItemView {

	private final QHeaderView horizontalHeader = new QHeaderView(Qt.Orientation.Horizontal, this);
	private final QHeaderView verticalHeader = new QHeaderView(Qt.Orientation.Vertical, this);
	private boolean showGrid = true;
	private boolean sortingEnabled;

	public QTableView(QWidget parent) {
		super(parent);
	}

	public QTableView() {
		this(null);
	}

	@Override
	public void setModel(QAbstractItemModel model) {
		super.setModel(model);
		horizontalHeader.setModel(model);
		verticalHeader.setModel(model);
	}

	public QHeaderView horizontalHeader() { return horizontalHeader; }

	public QHeaderView verticalHeader() { return verticalHeader; }

	@Override
	protected QHeaderView columnHeader() { return horizontalHeader; }

	@Override
	protected int rowHeightAt(int visualRow) { return verticalHeader.sectionSize(visualRow); }

	public int columnWidth(int column) { return horizontalHeader.sectionSize(column); }

	public void setColumnWidth(int column, int width) { horizontalHeader.resizeSection(column, width); }

	public int rowHeight(int row) { return verticalHeader.sectionSize(row); }

	public void setRowHeight(int row, int height) { verticalHeader.resizeSection(row, height); }

	/** x of the column's left edge: the widths of the columns before it. */
	public int columnViewportPosition(int column) {
		int x = 0;
		for (int c = 0; c < column; c++)
			x += horizontalHeader.sectionSize(c);
		return x;
	}

	/** Nothing is measured headless, so the widths stay as they are. */
	public void resizeColumnsToContents() {
	}

	public boolean showGrid() { return showGrid; }

	public void setShowGrid(boolean show) { this.showGrid = show; }

	public boolean isSortingEnabled() { return sortingEnabled; }

	/** Enabling sorts by the header's sort indicator, as Qt does. */
	public void setSortingEnabled(boolean enable) {
		this.sortingEnabled = enable;
		if (enable)
			sortByColumn(horizontalHeader.sortIndicatorSection(), horizontalHeader.sortIndicatorOrder());
	}

	public void sortByColumn(int column, Qt.SortOrder order) {
		horizontalHeader.setSortIndicator(column, order);
		if (model() != null && column >= 0)
			model().sort(column, order);
	}
}
