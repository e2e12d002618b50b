/*
 * Shared base for the OS-specific platforms. Subclasses supply the data and download directories
 * and how to browse or select items. The base derives the log, temp, spool and binary-header paths
 * and creates the main directories. The static DATA_DIR, the application name read from
 * application.properties, is the folder name every subclass builds its paths from.
 */
package com.valtanix.browser.desktop.platform;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

import com.valtanix.common.util.AppProperties;

/**
 * Platform-specific class.
 * This class attempts to provide best possible location for folders and file location of files
 * used by the application.
 */
public abstract class AbstractPlatform implements Platform {

    private static final Logger log = Logger.getLogger(AbstractPlatform.class);
    /**
     * Subclasses concatenate this into their own static path constants. Superclass static
     * initialisation runs first, so they see the loaded value. If loading fails, it stays null and
     * those paths contain the text "null".
     */
    protected static final String DATA_DIR;

    // the data directory name is the application name from application.properties
    static {
        String applicationName = null;
        try {
            applicationName = AppProperties.getInstance().getProperty("application.name");
        } catch (IOException e) {
            // The exception is not passed to the logger, and class loading continues with a null
            // name.
            log.error("Unable to load application.properties");
        }
        DATA_DIR = applicationName;
    }

    /**
     * Creates the data, download, temp and spool directories. The log and binary-header
     * directories are not created here. mkdirs creates missing parents, so the order of these
     * calls does not matter.
     */
    public void initializeEnvironment() {
        createFileIfNecessary(getDataDirPath());
        createFileIfNecessary(getDownloadDirPath());
        createFileIfNecessary(getTempDirPath());
        createFileIfNecessary(getSpoolDirPath());
    }

    protected boolean createFileIfNecessary(String dirFilename) {
        boolean result = false;
        File returnFile = new File(dirFilename);

        // A regular file sitting at the directory's path is deleted so that a directory can be
        // made there.
        if (returnFile.exists() && (!returnFile.isDirectory())) {
            returnFile.delete();
        }

        if (!returnFile.exists()) {
            // mkdirs also creates missing parent folders. Its boolean result is not checked.
            returnFile.mkdirs();
        }

        return result;
    }

    public void selectFileOrFolder(String rootFolder, String nzbFile) {
        // Example: root "/dl" and name "x.nzb" become "/dl/x.nzb" on Unix. If that file exists it
        // is selected, otherwise the root folder is opened.
        String fullPath = rootFolder + File.separator + nzbFile;
        log.info("Attempting to select " + fullPath);
        File fullPathFile = new File(fullPath);

        if (fullPathFile != null) {
            if (fullPathFile.exists()) {
                selectFile(fullPath);
            } else {
                browseFolder(rootFolder);
            }
        }
    }

    public File getDataDir() {
        return new File(getDataDirPath());
    }

    public String getLogDirPath() {
        return getDataDirPath() + "/logs";
    }

    public String getTempDirPath() {
        // Default temp location inside the data directory. The Windows and Mac platforms override
        // it, and the binary-header path below follows whichever temp path is in effect.
        return getDataDirPath() + "/spool";
    }

    public String getBinaryHeaderDirPath() {
        return getTempDirPath() + "/binheader";
    }

    public String getSpoolDirPath() {
        // Unlike temp, spool sits under the JVM's java.io.tmpdir, in a folder named after the
        // application.
        return SystemUtils.getJavaIoTmpDir().getAbsolutePath() + "/" + DATA_DIR;
    }

    public boolean progressBarHasText() {
        return true;
    }

    /**
     * Attempts to select a file or directory on file system.
     */
    public boolean selectFileOrFolder(String path) {
        // A null path selects nothing and returns false.
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                // For a directory, its first listed entry is selected instead. File.listFiles
                // gives no ordering guarantee, so which child is chosen can vary. An empty
                // directory is selected itself.
                File[] directoryListing = file.listFiles();

                // select first file or directory
                if (directoryListing != null && directoryListing.length > 0) {
                    File firstFile = directoryListing[0];
                    file = new File(firstFile.getAbsolutePath());
                    path = file.getAbsolutePath();
                }
            }

            // Returns true as soon as the item exists, whatever selectFile reports. A missing item
            // falls back to selecting its parent, with selectFile's own result.
            if (file.exists()) {
                selectFile(path);
                return true;
            } else if (file.getParentFile().exists()) {
                return selectFile(file.getParentFile().getAbsolutePath());
            }
        }

        return false;
    }
}
