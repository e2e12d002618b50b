// Stand-in for Qt Jambi 4 (headless, see README): QListView.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

public class QListView extends QAbstractItemView {

	public enum ViewMode implements QtEnumerator {
		ListMode(0), IconMode(1);
		private final int value;
		ViewMode(int value) { this.value = value; }
		public int value() { return value; }
	}

	private boolean uniformItemSizes;
	private ViewMode viewMode = ViewMode.ListMode;

	public QListView(QWidget parent) {
		super(parent);
	}

	public QListView() {
		this(null);
	}

	public boolean uniformItemSizes() { return uniformItemSizes; }

	public void setUniformItemSizes(boolean enable) { this.uniformItemSizes = enable; }

	public ViewMode viewMode() { return viewMode; }

	/**
	 * The mode is only stored, while Qt also changes flow, wrapping and movement.
	 */
	public void setViewMode(ViewMode mode) { this.viewMode = mode; }
}
