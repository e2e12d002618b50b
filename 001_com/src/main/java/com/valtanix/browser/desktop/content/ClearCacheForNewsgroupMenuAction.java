package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.util.ThreadUtils;

import org.apache.log4j.Logger;

/**
 * Displays a dialog that allows the user to select a newsgroup which will be cleared.
 */
public class ClearCacheForNewsgroupMenuAction extends BaseAction {

    private static final Logger log = Logger.getLogger(ClearCacheForNewsgroupMenuAction.class);
    private final BrowserMainWindow mainWindow;

    public ClearCacheForNewsgroupMenuAction(BrowserMainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    /**
     * The dialog is created inside the deferred task so its widgets are built on the GUI thread.
     * show() does not block, so execute returns at once.
     */
    public void execute() {
        // show a dialog, let them choose a newsgroup to clear
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            public void run() {
                ClearNewsgroupDialog dialog = new ClearNewsgroupDialog();
                dialog.show();
            }
        });
    }
}
