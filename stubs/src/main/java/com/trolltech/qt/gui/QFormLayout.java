// Stand-in for Qt Jambi 4 (headless, see README): QFormLayout.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QSize;

/** Keeps the widgets of its rows in order (label, then field). */
public class QFormLayout extends QLayout {
	public enum FieldGrowthPolicy implements QtEnumerator {
		FieldsStayAtSizeHint(0), ExpandingFieldsGrow(1), AllNonFixedFieldsGrow(2);

		private final int value;

		FieldGrowthPolicy(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final List<QLayoutItemInterface> items = new ArrayList<QLayoutItemInterface>();
	/**
	 * This default is fixed, and nothing here reads the policy; in Qt the style chooses the
	 * default.
	 */
	private FieldGrowthPolicy fieldGrowthPolicy = FieldGrowthPolicy.AllNonFixedFieldsGrow;

	public QFormLayout() {
		this(null);
	}

	public QFormLayout(QWidget parent) {
		super(parent);
	}

	@Override
	public void addItem(QLayoutItemInterface item) {
		items.add(item);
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
		return index >= 0 && index < items.size() ? items.remove(index) : null;
	}

	public void addRow(QWidget widget) {
		addWidget(widget);
	}

	public void addRow(QWidget label, QWidget field) {
		addWidget(label);
		addWidget(field);
	}

	public void setFieldGrowthPolicy(FieldGrowthPolicy policy) {
		fieldGrowthPolicy = policy;
	}

	/** Item hints stacked, the widest across, plus margins. */
	@Override
	public QSize sizeHint() {
		int w = 0, h = 0;
		for (QLayoutItemInterface item : items) {
			QSize s = item.sizeHint();
			w = Math.max(w, s.width());
			h += s.height();
		}
		// Labels and fields are stacked, not set side by side as in Qt, and no spacing is added.
		return new QSize(w + marginSum(true), h + marginSum(false));
	}
}
