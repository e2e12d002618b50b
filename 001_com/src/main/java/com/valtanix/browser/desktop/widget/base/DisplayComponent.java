/*
 * Abstract base frame for content views. It holds flags for filtering, threading and
 * filter-as-new-search, and gives default no-op or empty answers for preview, orientation, filter
 * panel and data update hooks, which subclasses override. Setup is lazy: the first paint calls
 * init(). A subclass that overrides init must still set initialized, usually through super.init(),
 * or init runs again on every paint. buildToolbarFrame gives subclasses a styled frame that holds
 * one toolbar.
 */
package com.valtanix.browser.desktop.widget.base;

import com.valtanix.browser.desktop.content.FilterPanelWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QToolBar;

import org.apache.log4j.Logger;

public abstract class DisplayComponent extends QFrame {
	private static final Logger log = Logger.getLogger(DisplayComponent.class);
	/**
	 * Stays false until the first paint runs init().
	 */
	protected boolean initialized = false;
	protected boolean filterable;
	protected boolean threadable;
	protected boolean filterAsNewSearch;
	protected QFrame toolbarFrame = null;

	/**
	 * @return the filterAsNewSearch
	 */
	public boolean isFilterAsNewSearch() {
		return filterAsNewSearch;
	}

	/**
	 * @param filterAsNewSearch the filterAsNewSearch to set
	 */
	public void setFilterAsNewSearch(boolean filterAsNewSearch) {
		this.filterAsNewSearch = filterAsNewSearch;
	}

	/**
	 * @return the filterable
	 */
	public boolean isFilterable() {
		return filterable;
	}

	/**
	 * @param filterable the filterable to set
	 */
	public void setFilterable(boolean filterable) {
		this.filterable = filterable;
	}

	/**
	 * @return the threadable
	 */
	public boolean isThreadable() {
		return threadable;
	}

	/**
	 * @param threadable the threadable to set
	 */
	public void setThreadable(boolean threadable) {
		this.threadable = threadable;
	}

	public DisplayComponent() {
		super();
		// Each subclass gets its own simple class name as its object name, so it can be matched by
		// name.
		this.setObjectName(this.getClass().getSimpleName());
		// Closing the frame deletes the underlying widget, not just hides it.
		setAttribute(Qt.WidgetAttribute.WA_DeleteOnClose);

	}

	public void unregisterListeners() {
	}

	@Override
	protected void paintEvent(QPaintEvent ev) {
		if (!initialized) {
			init();
		}

		super.paintEvent(ev);

	}

	protected void init() {
		initialized = true;
	}

	public void updateDataForUIThread(String action, Object data) {
		// Subclasses that receive data updates override this; the default only logs at info level.
		log.info("oops, someone called an un-overridden method in DisplayComponent.");
	}

	public void toggleOrientation(Boolean horizontal) {
	}

	public void togglePreviewPanel() {
	}

	public void toggleThreaded(Boolean checked) {
	}

	public FilterPanelWidget getFilterPanelWidget() {
		// Null means the view has no filter panel, so callers must check for it.
		return null;
	}

	public Qt.Orientation getPreviewOrientation() {
		log.debug("Calling default preview orientation and returning null");
		// Null is the default answer for views that have no preview panel.
		return null;
	}

	public boolean hasPreviewPanel() {
		return false;
	}

	public boolean isShowingPreviewPanel() {
		return false;
	}

	public boolean canDuplicate() {
		return false;
	}

	public QFrame getToolbarFrame() {
		// Returns the field, which stays null unless a subclass assigns it; buildToolbarFrame
		// returns its frame without storing it here.
		return toolbarFrame;
	}

	protected QFrame buildToolbarFrame(String style) {
		QFrame toolbarFrame = new QFrame(this);
		toolbarFrame.setObjectName("tabToolbarFrame");

		QHBoxLayout toolbarFrameLayout = new QHBoxLayout();
		toolbarFrameLayout.setMargin(0);
		toolbarFrame.setLayout(toolbarFrameLayout);

		toolbarFrame.setStyleSheet(style);
		toolbarFrame.setContentsMargins(0, 0, 0, 0);

		// The toolbar is created without a parent and is reparented into the frame when it is
		// added to the layout.
		QToolBar titleToolBar = new QToolBar();
		titleToolBar.setObjectName("titleToolBar");
		titleToolBar.setContentsMargins(0, 0, 0, 0);
		titleToolBar.setStyleSheet(style);
		titleToolBar.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextBesideIcon);

		toolbarFrameLayout.addWidget(titleToolBar);
		
		return toolbarFrame;
	}
}
