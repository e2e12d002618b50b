/*
 * Shows the about message through the static BrowserMainWindow.openAbout, so it needs no window or
 * state.
 */
package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;

/**
 * Action for opening the "about" message.
 *
 */
public class OpenAboutBrowserMessageAction extends BaseAction {

    @Override
    public void execute() {
        BrowserMainWindow.openAbout();
    }
}
