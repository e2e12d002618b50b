package com.valtanix.browser.desktop.uiaction.platform;

import com.valtanix.browser.desktop.uiaction.base.BaseAction;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.lang.SystemUtils;

/**
 * Attempt to open the file-specific URL (e.g. cached HTML result) with the platform's default handler.
 *
 */
public class OpenFileAction extends BaseAction {

    protected String fullPathToFile;

    public OpenFileAction(String fullPathToFile) {
        this.fullPathToFile = fullPathToFile;
    }

    public void execute() {
        if (SystemUtils.IS_OS_WINDOWS) {
            // Windows
            // TODO Test and certify on non-Vista
            try {
                File f = new File(fullPathToFile);
                URI uri = f.toURI();
                Runtime.getRuntime().exec("cmd /c start explorer.exe \"" + uri.toString() +"\"");
            } catch (IOException e) {
                // TODO Gracefully fail to explorer.exe
                e.printStackTrace();
            }

        }
        if (SystemUtils.IS_OS_MAC_OSX) {
            // Mac OS
            try {
                File f = new File(fullPathToFile);
                URI uri = f.toURI();
                Runtime.getRuntime().exec(new String[]{"open", uri.toString()});
            } catch (IOException e) {
                // TODO Gracefully fail to explorer.exe
                e.printStackTrace();
            }
        }
        if (SystemUtils.IS_OS_LINUX) {
            // Linux
        }
    }
}
