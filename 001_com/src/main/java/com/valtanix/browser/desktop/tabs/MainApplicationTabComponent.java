/*
 * Contract for the main window's tab area, exposing its BrowserTabWidget plus name-based tab
 * lookup, creation and switching.
 */
package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.widget.base.DisplayComponent;

import java.util.List;

public interface MainApplicationTabComponent  {
	
	BrowserTabWidget getTabWidget();
	
	void closeAllTabs();
	
    List<BrowserTabPanel> getTabsForName(String tabName);
    
    int addNewTab(DisplayComponent sourceComponent, String tabName);
    
    void switchToTab(String tabName);

}
