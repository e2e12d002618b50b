package com.valtanix.browser.desktop.widget.base;

import com.trolltech.qt.gui.QTabWidget;

/**
 * Extends QTabwidget and sets document mode on tabBar
 */
public class DocumentModeTabWidget extends QTabWidget {
	/**
	 * Document mode is switched on for the tab bar once, at construction.
	 */
	public DocumentModeTabWidget() {
		tabBar().setDocumentMode(true);
	}

}
