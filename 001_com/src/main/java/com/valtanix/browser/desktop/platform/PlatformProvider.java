/*
 * Picks the running platform once, when the class is first used. Each candidate reports whether it
 * applies, and the most specific applicable one wins. The winner creates its directories and has
 * its paths logged. getPlatform then returns that cached choice.
 */
package com.valtanix.browser.desktop.platform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class used to detect current OS/platform.
 */
public class PlatformProvider {

    private static final Logger log = Logger.getLogger(PlatformProvider.class);

    /**
     * Among unrelated classes, the first applicable one wins. Example: on Mac OS X, commons-lang
     * reports both IS_OS_MAC_OSX and IS_OS_UNIX, so the Mac and Linux entries both apply, and the
     * Mac entry stays because it is listed first.
     */
    private static final Platform[] PLATFORMS = {
            new WindowsPlatform(),
            new WindowsVistaPlatform(),
            new MacOSXPlatform(),
            new LinuxPlatform(),
    };

    private static Platform detectedPlatform;

    static {
        // Runs on first use of the class, so getPlatform never waits for detection.
        detectedPlatform = detectPlatform(PLATFORMS);
    }

    protected static Platform detectPlatform(Platform[] environments) {
        List<Platform> applicableEnvironments = new ArrayList<Platform>();

        for (Platform environment : environments) {
            if (environment.isApplicable()) {
                applicableEnvironments.add(environment);
            }
        }

        // the most specific applicable platform wins
        Platform winningEnvironment = null;
        for (Platform applicableEnvironment : applicableEnvironments) {
            // A later candidate replaces the winner only if it is the same class or a subclass. On
            // Vista both Windows entries apply and Vista replaces Windows. If Vista came first,
            // Windows would not replace it, so the subclass wins in either order.
            if (winningEnvironment != null && winningEnvironment.getClass().isAssignableFrom(applicableEnvironment.getClass())) {
                winningEnvironment = applicableEnvironment;
            } else if (winningEnvironment == null) {
                winningEnvironment = applicableEnvironment;
            }
        }

        // Detection has a side effect: the winner's directories are created here.
        winningEnvironment.initializeEnvironment();

        log.info(winningEnvironment.toString() + " platform has been detected");
        log.info("Using " + new File(winningEnvironment.getDataDirPath()).getAbsolutePath() + " as data directory");
        log.info("Using " + new File(winningEnvironment.getLogDirPath()).getAbsolutePath() + " as log file directory");
        log.info("Using " + new File(winningEnvironment.getDownloadDirPath()).getAbsolutePath() + " as download directory");
        log.info("Using " + new File(winningEnvironment.getTempDirPath()).getAbsolutePath() + " as temp directory");
        log.info("Using " + new File(winningEnvironment.getSpoolDirPath()).getAbsolutePath() + " as spool directory");
        log.info("Using " + new File(winningEnvironment.getBinaryHeaderDirPath()).getAbsolutePath() + " as binary header directory");
        
        return winningEnvironment;
    }

    public static Platform getPlatform() {
        return detectedPlatform;
    }
}
