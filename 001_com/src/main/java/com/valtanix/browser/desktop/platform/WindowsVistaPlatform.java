/*
 * A Vista-specific variant of the Windows platform that moves data to AppData/Local and puts spool
 * inside the inherited temp directory.
 */
package com.valtanix.browser.desktop.platform;

import org.apache.commons.lang.SystemUtils;

/**
 * Windows Vista specific tweaks
 */
public class WindowsVistaPlatform extends WindowsPlatform {

    private static final String DATA_DIR_PATH = USER_HOME + "/AppData/Local/" + DATA_DIR + "/";

    private static final String TARGET_DIR_PATH = USER_HOME + "/Downloads/" + DATA_DIR + "/";

    @Override
    public boolean isApplicable() {
        return SystemUtils.IS_OS_WINDOWS_VISTA;
    }

    @Override
    public String getDataDirPath() {
        return DATA_DIR_PATH;
    }

    @Override
    public String getDownloadDirPath() {
        return TARGET_DIR_PATH;
    }

    @Override
    public String getSpoolDirPath() {
        // Example: a temp path of T gives T\spool. This replaces the base spool location under
        // java.io.tmpdir.
        return getTempDirPath() + SystemUtils.FILE_SEPARATOR + "spool";
    }

    @Override
    public String toString() {
        return "Windows Vista";
    }
}
