/*
 * Closes the current tab of a main window by emitting the tab widget's tabCloseRequested signal,
 * which runs the same onTabCloseRequested handler as a tab's close button.
 */
package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;

import org.apache.log4j.Logger;

public class CloseCurrentTabAction extends BaseAction {
    
    private final BrowserMainWindow mainWindow;
    private static final Logger log = Logger.getLogger(CloseCurrentTabAction.class);
    
	public CloseCurrentTabAction(BrowserMainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}
	
	@Override
	public CloseCurrentTabAction clone() throws CloneNotSupportedException {
		return (CloseCurrentTabAction) super.clone();
	}

    public void execute() {
        
        BrowserTabWidget mainTabWidget = mainWindow.getMainTabComponent().getTabWidget();
        
        // Does nothing unless at least two real tabs exist besides the placeholder, so the last
        // real tab stays open.
        if (mainTabWidget.count() > 2) {
        	mainTabWidget.tabCloseRequested.emit(mainTabWidget.currentIndex());
        }

    }
	
}
