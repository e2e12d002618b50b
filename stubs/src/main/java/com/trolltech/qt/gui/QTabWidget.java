// Stand-in for Qt Jambi 4 (headless, see README): QTabWidget. As in Qt, the pages sit in a stacked widget
// and the tab texts and the current tab in the tab bar.
package com.trolltech.qt.gui;

import java.util.HashMap;
import java.util.Map;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

public class QTabWidget extends QWidget {
	public enum TabShape implements QtEnumerator {
		Rounded(0), Triangular(1);

		private final int value;

		TabShape(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static TabShape resolve(int value) {
			for (TabShape e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QTabWidget.TabShape " + value);
		}
	}

	public final Signal1<Integer> currentChanged = new Signal1<Integer>();
	public final Signal1<Integer> tabCloseRequested = new Signal1<Integer>();

	private final QStackedWidget stack = new QStackedWidget(this);
	private QTabBar tabBar;
	private final Map<Qt.Corner, QWidget> cornerWidgets = new HashMap<Qt.Corner, QWidget>();
	private boolean tabsClosable;
	private TabShape tabShape = TabShape.Rounded;

	public QTabWidget() {
		this(null);
	}

	public QTabWidget(QWidget parent) {
		super(parent);
		setTabBar(new QTabBar(this));
	}

	/** As in Qt, to be called before tabs are added. */
	public void setTabBar(QTabBar bar) {
		if (tabBar != null)
			tabBar.tabWidget = null;
		bar.setParent(this);
		bar.tabWidget = this;
		tabBar = bar;
	}

	public QTabBar tabBar() {
		return tabBar;
	}

	public int addTab(QWidget page, String label) {
		return insertTab(-1, page, label);
	}

	public int insertTab(int index, QWidget page, String label) {
		index = stack.insertWidget(index, page);
		tabBar.insertTab(index, label);
		tabInserted(index);
		return index;
	}

	/** The page is taken out but not deleted, as in Qt. */
	public void removeTab(int index) {
		QWidget page = widget(index);
		if (page == null)
			return;
		stack.removeWidget(page);
		tabBar.removeTab(index);
		tabRemoved(index);
	}

	/** The tab bar's current tab changed: show that page and emit currentChanged. */
	void tabBarCurrentChanged(int index) {
		stack.setCurrentIndex(index);
		currentChanged.emit(index);
	}

	protected void tabInserted(int index) {
	}

	protected void tabRemoved(int index) {
	}

	public int count() {
		return tabBar.count();
	}

	public int currentIndex() {
		return tabBar.currentIndex();
	}

	public void setCurrentIndex(int index) {
		tabBar.setCurrentIndex(index);
	}

	public QWidget currentWidget() {
		return widget(currentIndex());
	}

	public QWidget widget(int index) {
		return stack.widget(index);
	}

	public int indexOf(QWidget page) {
		for (int i = 0; i < count(); i++)
			if (widget(i) == page)
				return i;
		return -1;
	}

	public String tabText(int index) {
		return tabBar.tabText(index);
	}

	public void setTabText(int index, String label) {
		tabBar.setTabText(index, label);
	}

	public void setCornerWidget(QWidget widget, Qt.Corner corner) {
		if (widget != null)
			widget.setParent(this);
		cornerWidgets.put(corner, widget);
	}

	public void setElideMode(Qt.TextElideMode mode) {
		tabBar.setElideMode(mode);
	}

	public void setTabShape(TabShape shape) {
		tabShape = shape;
	}

	public void setTabsClosable(boolean closeable) {
		tabsClosable = closeable;
	}
}
