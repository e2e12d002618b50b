/*
 * Windows paths and Explorer integration. The user home is rewritten with forward slashes, data
 * goes under Application Data and downloads under Downloads. Temp sits in the JVM temp directory
 * under the application name. Folders are opened with explorer.exe, and files are selected with
 * its /select switch.
 */
package com.valtanix.browser.desktop.platform;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Windows-type operating system specific tweaks
 */
public class WindowsPlatform extends AbstractPlatform {

    private static final Logger log = Logger.getLogger(WindowsPlatform.class);

    /**
     * Example: C:\Users\x becomes C:/Users/x. Public so the Vista subclass builds its paths from
     * the same value.
     */
    public static final String USER_HOME = SystemUtils.USER_HOME.replace("\\", "/");
    private static final String DOWNLOAD_DIR_PATH = USER_HOME + "/Downloads/" + DATA_DIR + "/";

    private static final String DATA_DIR_PATH = USER_HOME + "/Application Data/" + DATA_DIR + "/";

    /**
     * Joined directly to java.io.tmpdir with no separator added.
     */
    private static final String TEMP_DIR_PATH = SystemUtils.JAVA_IO_TMPDIR + DATA_DIR;

    public boolean isApplicable() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public String getDataDirPath() {
        return DATA_DIR_PATH;
    }

    public String getDownloadDirPath() {
        return DOWNLOAD_DIR_PATH;
    }

    @Override
    public String getTempDirPath() {
        return TEMP_DIR_PATH;
    }

    @Override
    public String toString() {
        return "Windows";
    }

    public void browseFolder(String path) {
        File file = new File(path);

        try {
            // Array form, so a path with spaces reaches Explorer as one argument.
            Runtime.getRuntime().exec(new String[] {"explorer.exe", file.getAbsolutePath()});
        } catch (IOException e) {
            log.error("Error browsing system folder: " + file.getAbsolutePath());
        }
    }

    public boolean selectFile(String path) {
        try {
            // /select makes Explorer open the containing folder with the item highlighted. The
            // path is wrapped in quotes inside the single command string.
            Runtime.getRuntime().exec("explorer.exe /select,\"" + path + "\"");
            // True once the process is launched, not once Explorer has shown the item.
            return true;
        } catch (IOException e) {
            log.error("Error selecting system file or folder: " + path);
        }

        return false;
    }
}
