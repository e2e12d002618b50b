package com.valtanix.browser.desktop.platform;

import java.io.File;

import org.apache.commons.lang.SystemUtils;

import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QDesktopServices;

public class LinuxPlatform extends AbstractPlatform {

    private static final String DATA_DIR_PATH = SystemUtils.USER_HOME + "/." + DATA_DIR + "/";
    private static final String DOWNLOAD_DIR_PATH = SystemUtils.USER_HOME + "/Downloads/" + DATA_DIR + "/";

    public boolean isApplicable() {
        // Also true on other Unix systems, so this platform may apply alongside a more specific
        // one. PlatformProvider picks between them.
        return SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_UNIX;
    }

    public String getDataDirPath() {
        return DATA_DIR_PATH;
    }

    public String getDownloadDirPath() {
        return DOWNLOAD_DIR_PATH;
    }

    /**
     * The folder is handed to the desktop's file manager through Qt, as a file: URL. Linux file managers
     * cannot be told to highlight one item, so selectFile opens the folder that holds it and, like Mac,
     * reports true once that is handed on.
     */
    public void browseFolder(String fullPath) {
        if (fullPath != null) {
            QDesktopServices.openUrl(QUrl.fromLocalFile(fullPath));
        }
    }

    public boolean selectFile(String path) {
        browseFolder(new File(path).getParent());
        return true;
    }
}
