package com.valtanix.browser.desktop.platform;

import org.apache.commons.lang.SystemUtils;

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
     * Neither browsing nor selecting does anything here. selectFile reports false so callers know
     * nothing was selected.
     */
    public void browseFolder(String fullPath) {
    }

    public boolean selectFile(String path) {
        return false;
    }
}
