/*
 * A menu action that, when triggered, asks the platform layer to reveal the given file or folder
 * in the system file browser. The request runs on a background thread, so the platform call does
 * not hold the GUI thread. The triggered connection is removed on dispose.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QPixmap;

import org.apache.log4j.Logger;

public class ShowInFileBrowserAction extends QAction {

    private static final Logger log = Logger.getLogger(ShowInFileBrowserAction.class);

    private final String filePath;

    public ShowInFileBrowserAction(QObject parent, String filePath) {
        super(parent);

        this.filePath = filePath;

        // The slot is found by this name and signature string. Renaming showInFileBrowser or
        // changing its parameter type breaks the connection.
        this.triggered.connect(this, "showInFileBrowser(Boolean)");
        buildUI();
    }

    public void buildUI() {
        // Select an icon to use for the menu item
        String iconFile = "classpath:icons/icon_folder_open_16x16.png";
        this.setIcon(new QPixmap(iconFile));
        this.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "showFile"));

    }

    private void showInFileBrowser(Boolean checked) {
        ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
            @Override
            public void run() {
                PlatformProvider.getPlatform().selectFileOrFolder(filePath);
            }
        });
    }

    @Override
    protected void disposed() {
        this.triggered.disconnect(this, "showInFileBrowser(Boolean)");
        super.disposed();
    }
}
