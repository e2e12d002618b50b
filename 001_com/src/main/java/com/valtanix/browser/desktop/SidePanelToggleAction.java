/*
 * An action handed to the action processor when the side panel's close button is clicked. It keeps
 * the main window it was built for and carries a localized close label and a left-arrow icon from
 * the classpath.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

public class SidePanelToggleAction extends BaseAction {

    private final BrowserMainWindow mainWindow;

    public SidePanelToggleAction(BrowserMainWindow mainWindow) {
        super();

        this.mainWindow = mainWindow;

        this.setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "closeSidePanel"));
        this.setIconImage(getClass().getResource("/icons/icon_arrow_left_line_11x7.png"));
    }

    @Override
    public void execute() {
    }

}
