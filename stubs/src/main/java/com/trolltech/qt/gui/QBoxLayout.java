// Stand-in for Qt Jambi 4 (headless, see README): QBoxLayout.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

public class QBoxLayout extends QLayout {
	public enum Direction implements QtEnumerator {
		LeftToRight(0), RightToLeft(1), TopToBottom(2), BottomToTop(3);

		private final int value;

		Direction(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final Direction direction;
	private final List<QLayoutItemInterface> items = new ArrayList<QLayoutItemInterface>();
	private final List<Integer> stretches = new ArrayList<Integer>();

	public QBoxLayout(Direction direction) {
		this(direction, null);
	}

	public QBoxLayout(Direction direction, QWidget parent) {
		super(parent);
		this.direction = direction;
	}

	private void insert(int index, QLayoutItemInterface item, int stretch) {
		if (index < 0 || index > items.size())
			index = items.size();
		items.add(index, item);
		stretches.add(index, stretch);
	}

	@Override
	public void addItem(QLayoutItemInterface item) {
		insert(-1, item, 0);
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
		stretches.remove(index);
		return items.remove(index);
	}

	public void addWidget(QWidget w, int stretch, Qt.Alignment alignment) {
		// The alignment argument is dropped here, whereas Qt sets it on the widget's layout item.
		addChildWidget(w);
		insert(-1, new WidgetItem(w, null), stretch);
	}

	public void insertWidget(int index, QWidget w) {
		addChildWidget(w);
		insert(index, new WidgetItem(w, null), 0);
	}

	public void addSpacing(int size) {
		insert(-1, new WidgetItem(null, horizontal() ? new QSize(size, 0) : new QSize(0, size)), 0);
	}

	public void addStretch() {
		addStretch(0);
	}

	public void addStretch(int stretch) {
		insert(-1, new WidgetItem(null, new QSize(0, 0)), stretch);
	}

	public void setSpacing(int spacing) {
		setWidgetSpacing(spacing);
	}

	public boolean setStretchFactor(QWidget w, int stretch) {
		for (int i = 0; i < items.size(); i++) {
			if (w != null && items.get(i).widget() == w) {
				stretches.set(i, stretch);
				return true;
			}
		}
		return false;
	}

	public boolean setStretchFactor(QLayout l, int stretch) {
		int i = items.indexOf(l);
		if (i < 0)
			return false;
		stretches.set(i, stretch);
		return true;
	}

	private boolean horizontal() {
		return direction == Direction.LeftToRight || direction == Direction.RightToLeft;
	}

	/** Item hints summed along the direction, the largest across it, plus spacing and margins. */
	@Override
	public QSize sizeHint() {
		boolean h = horizontal();
		int along = 0, across = 0;
		for (QLayoutItemInterface item : items) {
			QSize s = item.sizeHint();
			along += h ? s.width() : s.height();
			across = Math.max(across, h ? s.height() : s.width());
		}
		// A negative spacing counts as 0 here, whereas in Qt it means the parent layout's or the
		// style's default spacing is used.
		along += Math.max(0, widgetSpacing()) * Math.max(0, items.size() - 1) + marginSum(h);
		across += marginSum(!h);
		return h ? new QSize(along, across) : new QSize(across, along);
	}
}
