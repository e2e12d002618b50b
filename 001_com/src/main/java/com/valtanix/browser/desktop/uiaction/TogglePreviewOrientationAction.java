/*
 * Flips the orientation of the preview panel in the active tab's body component. execute takes the
 * widget at the tab widget's current index and casts it to BrowserTabPanel, so the active tab must
 * hold such a panel or the cast fails.
 */
package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.uiaction.base.UpdateExistingDisplayComponentAction;
import com.trolltech.qt.gui.QTabWidget;

import org.apache.log4j.Logger;

/**
 * Action for toggling the preview panel orientation.
 *
 */
public class TogglePreviewOrientationAction extends BaseAction implements UpdateExistingDisplayComponentAction {
    private final BrowserMainWindow mainWindow;

    private static final Logger log = Logger.getLogger(TogglePreviewOrientationAction.class);

    public TogglePreviewOrientationAction(final BrowserMainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void execute() {
        final QTabWidget tabWidget = this.mainWindow.getMainTabComponent().getTabWidget();
        final BrowserTabPanel panel = (BrowserTabPanel)tabWidget.widget(tabWidget.currentIndex());
        // Unlike NavigatePageAction, this writes no entry into the tab's browser history.
        panel.getBodyComponent().toggleOrientation(true);
    }
}
