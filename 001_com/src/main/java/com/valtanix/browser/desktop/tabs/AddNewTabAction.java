package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.OpenHelloBrowserAction;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

import org.apache.log4j.Logger;

/**
 * Adds a tab before the trailing "+" tab, loads the default page, then focuses the new panel's
 * search box.
 */
public class AddNewTabAction extends BaseAction {

    private final BrowserMainWindow mainWindow;
    private static final Logger log = Logger.getLogger(AddNewTabAction.class);

    public AddNewTabAction(BrowserMainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void execute() {
        // add a new tab panel to the main browser window
        MainApplicationTabComponent mainApplicationTabComponent = mainWindow.getMainTabComponent();
        mainApplicationTabComponent.getTabWidget();
        BrowserTabPanel tabPanel = new BrowserTabPanel(null, true);
        int newTabIndex = mainApplicationTabComponent.addNewTab(tabPanel, DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "NewTabDefaultTitle"));
        // set the default page for a new tab panel
        OpenHelloBrowserAction behavior = new OpenHelloBrowserAction(mainWindow);
        Browser.getInstance().getActionProcessor().processAction(behavior);
        // Focus is set last, after the default page action has been processed. addNewTab wraps
        // tabPanel in the panel that the tab holds, so focus goes to that panel's search box.
        BrowserTabPanel newTabPanel = (BrowserTabPanel) mainApplicationTabComponent.getTabWidget().widget(newTabIndex);
        newTabPanel.browserNavBar.getSearchBar().setFocusOnSearchBox();
    }
}
