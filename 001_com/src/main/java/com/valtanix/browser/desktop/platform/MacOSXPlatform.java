/*
 * Mac OS X paths and Finder integration. Data and temp live under ~/Library/Application
 * Support/<app>, with temp as its spool subfolder, and downloads go under ~/Downloads/<app>. Files
 * are launched with the open command. Folders are revealed by running an AppleScript through
 * osascript that tells Finder to reveal the item and come to the front. Progress bars show no text
 * on this platform.
 */
package com.valtanix.browser.desktop.platform;

import java.io.IOException;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Mac OS X specific tweaks
 */
public class MacOSXPlatform extends AbstractPlatform {

    private static final Logger log = Logger.getLogger(MacOSXPlatform.class);

    private static final String DATA_DIR_PATH = SystemUtils.USER_HOME + "/Library/Application Support/" + DATA_DIR + "/";
    private static final String TARGET_DIR_PATH = SystemUtils.USER_HOME + "/Downloads/" + DATA_DIR + "/";
    /**
     * Overrides the base temp path. The base binary-header path is built from it, so binary
     * headers also land under Application Support.
     */
    private static final String SPOOL_DIR_PATH = SystemUtils.USER_HOME + "/Library/Application Support/" + DATA_DIR + "/spool";

    public boolean isApplicable() {
        return SystemUtils.IS_OS_MAC_OSX;
    }

    public String getTempDirPath() {
        return SPOOL_DIR_PATH;
    }

    public String getDataDirPath() {
        return DATA_DIR_PATH;
    }

    public String getDownloadDirPath() {
        return TARGET_DIR_PATH;
    }

    public void launchFile(String fullPath) {
        try {
            String[] command = new String[2];
            command[0] = "open";
            // Passed as its own array element, so a path with spaces reaches open as a single
            // argument.
            command[1] = fullPath;

            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            log.error("Error browsing system folder: " + fullPath);
        }
    }

    /**
     * Reveals the path in Finder and brings the Finder window to the front.
     *
     * @param path folder to browse to
     */
    @Override
    public void browseFolder(String path) {
        if (path != null) {
            try {
                // escape the path for use inside an AppleScript string literal
                String escapedPath = path.replace("\\", "\\\\").replace("\"", "\\\"");
                // Example: the path /a "b" is escaped to /a \"b\" so it stays inside the
                // AppleScript string. The newline splits the script into two statements, reveal
                // then activate. The process is started and not waited for.
                new ProcessBuilder("osascript", "-e",
                                   String.format("tell application \"Finder\" to reveal Posix file \"%s\" \ntell application \"Finder\" to activate", escapedPath)
                ).start();
            } catch (IOException e) {
                log.error("Error browsing system folder: " + path);
            }
        }
    }

    @Override
    public boolean selectFile(String path) {
        browseFolder(path);
        // Finder's reveal already highlights the item itself, so no parent lookup is needed.
        // Launch failures are only logged by browseFolder, so this always returns true.
        return true;
    }

    @Override
    public String toString() {
        return "Mac OS X";
    }

    @Override
    public boolean progressBarHasText() {
        // Overrides the base default of true.
        return false;
    }
}
