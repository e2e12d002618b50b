package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.search.SearchType;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.HelloBrowserWidget;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QTabWidget;

import org.apache.log4j.Logger;

/**
 * This action opens a "Hello message" panel. Will not work if there is no active {@link BrowserTabPanel}
 * in the current tab.
 *
 */
public class OpenHelloBrowserAction extends BaseAction {
    private final BrowserMainWindow mainWindow;

    private static final Logger log = Logger.getLogger(OpenHelloBrowserAction.class);

    public OpenHelloBrowserAction(final BrowserMainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void execute() {
        final QTabWidget tabWidget = this.mainWindow.getMainTabComponent().getTabWidget();
        // A new widget is built on each execute. The existing body is replaced rather than reused.
        final HelloBrowserWidget widget = new HelloBrowserWidget();

        // The cast needs a BrowserTabPanel in the current tab. Otherwise it throws
        // ClassCastException, as the class comment warns.
        final BrowserTabPanel panel = (BrowserTabPanel)tabWidget.widget(tabWidget.currentIndex());

        // Update the tab name so that it corresponds with the new content
        tabWidget.setTabText(tabWidget.currentIndex(),
                DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "NewTabDefaultTitle"));

        // Now replace the body component
        panel.replaceBodyComponent(widget, this);

        // Set the default search state back to mimo
        panel.setDefaultSearch(SearchType.MIMO_SEARCH_PROVIDER);
    }
}
