// Stand-in for Qt Jambi 4 (headless, see README): QGridLayout.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QSize;

/** Keeps each item with its cell (row, column, row span, column span). */
public class QGridLayout extends QLayout {
	private final List<QLayoutItemInterface> items = new ArrayList<QLayoutItemInterface>();
	private final List<int[]> cells = new ArrayList<int[]>();
	/**
	 * These are only stored: sizeHint ignores stretches and minimum row heights, which Qt counts.
	 */
	private final Map<Integer, Integer> rowStretch = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> columnStretch = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> rowMinimumHeight = new HashMap<Integer, Integer>();
	private int horizontalSpacing = -1, verticalSpacing = -1;

	public QGridLayout() {
		this(null);
	}

	public QGridLayout(QWidget parent) {
		super(parent);
	}

	private void add(QLayoutItemInterface item, int row, int column, int rowSpan, int columnSpan) {
		items.add(item);
		cells.add(new int[] { row, column, rowSpan, columnSpan });
	}

	/** As in Qt, an item added without a cell goes to the next free cell of the last row. */
	@Override
	public void addItem(QLayoutItemInterface item) {
		int row = Math.max(0, rowCount() - 1), column = 0;
		for (int[] c : cells)
			if (c[0] <= row && row < c[0] + c[2])
				column = Math.max(column, c[1] + c[3]);
		add(item, row, column, 1, 1);
	}

	@Override
	public int count() {
		return items.size();
	}

	@Override
	public QLayoutItemInterface itemAt(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public QLayoutItemInterface takeAt(int index) {
		if (index < 0 || index >= items.size())
			return null;
		cells.remove(index);
		return items.remove(index);
	}

	public void addWidget(QWidget w, int row, int column) {
		addWidget(w, row, column, 1, 1);
	}

	public void addWidget(QWidget w, int row, int column, int rowSpan, int columnSpan) {
		addChildWidget(w);
		add(new WidgetItem(w, null), row, column, rowSpan, columnSpan);
	}

	/** One more than the last row used (at least 1, as in Qt). */
	public int rowCount() {
		int rows = 1;
		for (int[] c : cells)
			rows = Math.max(rows, c[0] + Math.max(1, c[2]));
		return rows;
	}

	public void setRowStretch(int row, int stretch) {
		rowStretch.put(row, stretch);
	}

	public void setColumnStretch(int column, int stretch) {
		columnStretch.put(column, stretch);
	}

	public void setRowMinimumHeight(int row, int minSize) {
		rowMinimumHeight.put(row, minSize);
	}

	public void setSpacing(int spacing) {
		horizontalSpacing = verticalSpacing = spacing;
		setWidgetSpacing(spacing);
	}

	public void setHorizontalSpacing(int spacing) {
		horizontalSpacing = spacing;
	}

	public void setVerticalSpacing(int spacing) {
		verticalSpacing = spacing;
	}

	/** The largest item hints, one per row and column, summed, plus spacing and margins. */
	@Override
	public QSize sizeHint() {
		Map<Integer, Integer> widths = new HashMap<Integer, Integer>(), heights = new HashMap<Integer, Integer>();
		for (int i = 0; i < items.size(); i++) {
			QSize s = items.get(i).sizeHint();
			int[] c = cells.get(i);
			widths.put(c[1], Math.max(s.width(), widths.containsKey(c[1]) ? widths.get(c[1]) : 0));
			heights.put(c[0], Math.max(s.height(), heights.containsKey(c[0]) ? heights.get(c[0]) : 0));
		}
		// A spacing left at -1 counts as 0 here, where Qt asks the style, and a spanning item's
		// whole hint goes to its first row and column instead of being spread.
		int w = marginSum(true) + Math.max(0, horizontalSpacing) * Math.max(0, widths.size() - 1);
		int h = marginSum(false) + Math.max(0, verticalSpacing) * Math.max(0, heights.size() - 1);
		for (int v : widths.values())
			w += v;
		for (int v : heights.values())
			h += v;
		return new QSize(w, h);
	}
}
