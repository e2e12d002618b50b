/*
 * Selects the tab at a fixed index in the main window's tab widget; selecting the placeholder
 * index can open a new tab through onCurrentChanged.
 */
package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;

public class NavigateToTabAction extends BaseAction {

	protected int targetTab;
	
	protected BrowserMainWindow mainWindow;
	
	public NavigateToTabAction(BrowserMainWindow mainWindow, int targetTab) {
		this.mainWindow = mainWindow;
		this.targetTab = targetTab;
	}

	public void execute() {
		mainWindow.getMainTabComponent().getTabWidget().setCurrentIndex(targetTab);		
	}

}
