// Stand-in for Qt Jambi 4 (headless, see README): QHeaderView.
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

/** Keeps section sizes, resize modes and the sort indicator; count() follows the view's model. */
public class QHeaderView extends QAbstractItemView {

	public enum ResizeMode implements QtEnumerator {
		Interactive(0), Stretch(1), Fixed(2), ResizeToContents(3);
		private final int value;
		ResizeMode(int value) { this.value = value; }
		public int value() { return value; }
	}

	private final Qt.Orientation orientation;
	private final Map<Integer, Integer> sectionSizes = new HashMap<Integer, Integer>();
	private final Map<Integer, ResizeMode> resizeModes = new HashMap<Integer, ResizeMode>();
	private ResizeMode resizeMode = ResizeMode.Interactive;
	private int defaultSectionSize;
	private boolean movable;
	private boolean stretchLastSection;
	private int sortIndicatorSection = 0;
	private Qt.SortOrder sortIndicatorOrder = Qt.SortOrder.DescendingOrder;

	public QHeaderView(Qt.Orientation orientation, QWidget parent) {
		super(parent);
		this.orientation = orientation;
		// The sizes 100 and 30 are fixed here; Qt takes the default section size from the style.
		this.defaultSectionSize = orientation == Qt.Orientation.Horizontal ? 100 : 30;
	}

	public QHeaderView(Qt.Orientation orientation) {
		this(orientation, null);
	}

	public Qt.Orientation orientation() { return orientation; }

	/** Columns of the model for a horizontal header, rows for a vertical one. */
	public int count() {
		if (model() == null)
			return 0;
		return orientation == Qt.Orientation.Horizontal ? model().columnCount(null) : model().rowCount(null);
	}

	public int sectionSize(int logicalIndex) {
		// Any index, even one past count(), gets the default size; Qt gives 0 for an out-of-range
		// or hidden section.
		Integer size = sectionSizes.get(logicalIndex);
		return size == null ? defaultSectionSize : size;
	}

	public void resizeSection(int logicalIndex, int size) { sectionSizes.put(logicalIndex, size); }

	public int defaultSectionSize() { return defaultSectionSize; }

	public void setDefaultSectionSize(int size) { this.defaultSectionSize = size; }

	/** Nothing is measured headless, so the sizes stay as they are. */
	public void resizeSections(ResizeMode mode) {
	}

	public ResizeMode resizeMode(int logicalIndex) {
		ResizeMode mode = resizeModes.get(logicalIndex);
		return mode == null ? resizeMode : mode;
	}

	public void setResizeMode(ResizeMode mode) {
		resizeModes.clear();
		this.resizeMode = mode;
	}

	public void setResizeMode(int logicalIndex, ResizeMode mode) { resizeModes.put(logicalIndex, mode); }

	public boolean isMovable() { return movable; }

	public void setMovable(boolean movable) { this.movable = movable; }

	public boolean stretchLastSection() { return stretchLastSection; }

	public void setStretchLastSection(boolean stretch) { this.stretchLastSection = stretch; }

	public int sortIndicatorSection() { return sortIndicatorSection; }

	public Qt.SortOrder sortIndicatorOrder() { return sortIndicatorOrder; }

	public void setSortIndicator(int logicalIndex, Qt.SortOrder order) {
		this.sortIndicatorSection = logicalIndex;
		this.sortIndicatorOrder = order;
	}
}
