// Stand-in for Qt Jambi 4 (headless, see README): QTabBar. Keeps the tab texts and the current tab for its QTabWidget.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QTabBar extends QWidget {
	public enum ButtonPosition implements QtEnumerator {
		LeftSide(0), RightSide(1);

		private final int value;

		ButtonPosition(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static ButtonPosition resolve(int value) {
			for (ButtonPosition e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QTabBar.ButtonPosition " + value);
		}
	}

	public enum SelectionBehavior implements QtEnumerator {
		SelectLeftTab(0), SelectRightTab(1), SelectPreviousTab(2);

		private final int value;

		SelectionBehavior(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static SelectionBehavior resolve(int value) {
			for (SelectionBehavior e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QTabBar.SelectionBehavior " + value);
		}
	}

	/** A tab: { text, left button, right button }. */
	private final List<Object[]> tabs = new ArrayList<Object[]>();
	private Object[] current;
	/** The tabs that were current before, the latest first (for SelectPreviousTab). */
	private final List<Object[]> history = new ArrayList<Object[]>();
	private boolean documentMode;
	private Qt.TextElideMode elideMode = Qt.TextElideMode.ElideNone;
	private SelectionBehavior selectionBehaviorOnRemove = SelectionBehavior.SelectRightTab;
	/** The tab widget told about current tab changes. */
	QTabWidget tabWidget;

	public QTabBar() {
		this(null);
	}

	QTabBar(QWidget parent) {
		super(parent);
	}

	public int count() {
		return tabs.size();
	}

	public String tabText(int index) {
		return index >= 0 && index < tabs.size() ? (String) tabs.get(index)[0] : "";
	}

	void setTabText(int index, String text) {
		if (index >= 0 && index < tabs.size())
			tabs.get(index)[0] = text;
	}

	/** No tab geometry exists headless, so no tab is under any point. */
	public int tabAt(QPoint pos) {
		return -1;
	}

	public void setTabButton(int index, ButtonPosition position, QWidget widget) {
		if (index < 0 || index >= tabs.size())
			return;
		if (widget != null)
			widget.setParent(this);
		tabs.get(index)[1 + position.value()] = widget;
	}

	public void setDocumentMode(boolean set) {
		documentMode = set;
	}

	public void setElideMode(Qt.TextElideMode mode) {
		elideMode = mode;
	}

	public void setSelectionBehaviorOnRemove(SelectionBehavior behavior) {
		selectionBehaviorOnRemove = behavior;
	}

	int currentIndex() {
		return tabs.indexOf(current);
	}

	/** As in Qt: the first tab becomes current. */
	void insertTab(int index, String text) {
		tabs.add(index, new Object[] { text, null, null });
		if (tabs.size() == 1)
			setCurrentIndex(index);
	}

	/** As in Qt: removing the current tab makes another current by the selection behaviour; changes are reported. */
	void removeTab(int index) {
		int before = currentIndex();
		Object[] removed = tabs.remove(index);
		history.remove(removed);
		if (removed == current) {
			current = null;
			int next = Math.min(index, tabs.size() - 1);
			if (selectionBehaviorOnRemove == SelectionBehavior.SelectPreviousTab && !history.isEmpty())
				next = tabs.indexOf(history.get(0));
			else if (selectionBehaviorOnRemove == SelectionBehavior.SelectLeftTab)
				next = Math.max(0, index - 1);
			if (tabs.isEmpty())
				currentChanged(-1);
			else
				setCurrentIndex(next);
		} else if (index < before)
			currentChanged(before - 1);
	}

	void setCurrentIndex(int index) {
		if (index < 0 || index >= tabs.size() || tabs.get(index) == current)
			return;
		if (current != null)
			history.add(0, current);
		current = tabs.get(index);
		history.remove(current);
		currentChanged(index);
	}

	private void currentChanged(int index) {
		if (tabWidget != null)
			tabWidget.tabBarCurrentChanged(index);
	}
}
