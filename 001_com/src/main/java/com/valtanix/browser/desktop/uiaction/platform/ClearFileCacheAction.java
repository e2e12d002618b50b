package com.valtanix.browser.desktop.uiaction.platform;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.lang.SystemUtils;

/**
 * Attempt to open the given file path with the platform's file browser or default application.
 *
 */
public class ClearFileCacheAction {

    protected String fullPathToFile;

    public ClearFileCacheAction(String fullPathToFile) {
        this.fullPathToFile = fullPathToFile;
    }

    public void execute() {
        if (SystemUtils.IS_OS_WINDOWS) {
            // Windows
            try {
                String fullPathToFileFslash = fullPathToFile.replaceAll("/", "\\\\");
                Runtime.getRuntime().exec("cmd /c start explorer.exe \"" + fullPathToFileFslash +"\"");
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
