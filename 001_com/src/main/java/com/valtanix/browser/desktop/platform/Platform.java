package com.valtanix.browser.desktop.platform;

/**
 * One implementation per operating system; PlatformProvider chooses the one to use.
 */
public interface Platform {

    /**
     * Indicates if this platform-specific environment configuration class
     * should be used.
     *
     * @return true if this environment config instance should be used, false otherwise.
     */
    public boolean isApplicable();

    /**
     * Performs initialization routines.
     */
    void initializeEnvironment();

    /**
     * Implementations return this path with a trailing slash, and derived paths are built by
     * appending to it.
     */
    String getDataDirPath();

    String getLogDirPath();

    /**
     * Returns directory to which downloaded files are written to.
     *
     * @return full path to location on file system where downloaded files are saved at
     */
    String getDownloadDirPath();

    String getTempDirPath();

    /**
     * May differ from the temp dir; the default places it under the system temp directory.
     */
    String getSpoolDirPath();

    String getBinaryHeaderDirPath();

    /**
     * Attempts to open system's folder browser to view contents.
     *
     * @param fullPath full path to the folder
     */
    void browseFolder(String fullPath);

    /**
     * Joins root and name with the file separator; if that file does not exist, browses the root
     * instead.
     */
    void selectFileOrFolder(String rootFolder, String nzbFile);

    /**
     * Invokes native file browser to select path.
     *
     * @param path full path to item to the selected
     * @return true if selection was successful, false otherwise
     */
    boolean selectFile(String path);

    /**
     * An existing directory is replaced by its first listed entry before selecting.
     */
    boolean selectFileOrFolder(String path);

    /**
     * Indicates if this platform should display text on progress bars.
     *
     * @return true if text should be displayed on progress bars, false otherwise
     */
    boolean progressBarHasText();
}
