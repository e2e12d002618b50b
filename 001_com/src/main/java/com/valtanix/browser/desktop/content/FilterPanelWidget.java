/*
 * Abstract frame whose subclasses accept a keyword filter string and expose a SearchFilter; it
 * adds no behaviour of its own.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.common.filter.SearchFilter;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QWidget;

public abstract class FilterPanelWidget extends QFrame {
	public FilterPanelWidget(QWidget parent) {
		super(parent);
	}

	public abstract void keywordFilter(String text);

	public abstract SearchFilter getSearchFilter();
}
