/*
 * Moves the body component of the active tab to a given page and records the step in that tab's
 * browser history. execute takes the widget at the tab widget's current index, casts it to
 * BrowserTabPanel and sends the page to its body component as a text command.
 */
package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.uiaction.base.UpdateExistingDisplayComponentAction;
import com.trolltech.qt.gui.QTabWidget;

import org.apache.log4j.Logger;

/**
 * Action for navigating the body component of the active tab to a different page.
 *
 */
public class NavigatePageAction extends BaseAction implements UpdateExistingDisplayComponentAction {
    private final BrowserMainWindow mainWindow;
    /**
     * The page number to be navigated to.
     */
    private final int targetPage;
    private static final Logger log = Logger.getLogger(NavigatePageAction.class);

    public NavigatePageAction(BrowserMainWindow mainWindow, final int targetPage) {
        this.mainWindow = mainWindow;
        this.targetPage = targetPage;
    }


    @Override
    public void execute() {
        final QTabWidget tabWidget = this.mainWindow.getMainTabComponent().getTabWidget();
        final BrowserTabPanel panel = (BrowserTabPanel)tabWidget.widget(tabWidget.currentIndex());

        // The page travels inside the command text, so targetPage 3 gives "goToPage#3"; the second
        // argument is null.
        panel.getBodyComponent().updateDataForUIThread("goToPage#" + targetPage, null);

        // The action itself goes into the history, after the page update.
        panel.updateBrowserHistory(this);
    }
}
