package com.valtanix.browser;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * A wrapper for Log4J logging.
 */
public class LoggingManager {

    /**
     * Rolls over at midnight. The old file gets a dot and year-month-day appended to its name.
     */
    private static final String DAILY_ROLLOVER_PATTERN = "'.'yyyy-MM-dd";

    /**
     * Needs the services to load first, since the log directory comes from user configuration.
     */
    public static void startup() {
        final File logDir = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getLogDir();
        final File f = new File(logDir, "mimo.log");

        // The root logger receives everything and writes it to the log file.
        Logger rootLogger = LogManager.getRootLogger();

        // Pattern of the log lines
        final PatternLayout pl =
                new PatternLayout("%d{yyyy-MM-dd HH:mm:ss,SSS} | %-22t | %-5p | %-30c{2} | %m%n");

        // Prevent appenders from being added again on each startup
        rootLogger.removeAllAppenders();

        // Start with writing to console.
        rootLogger.addAppender(new ConsoleAppender(pl));

        // If the file cannot be opened, logging still goes to the console. The error goes to
        // java.util.logging and stderr.
        try {
            // Now write to a log file with daily rollover
            rootLogger.addAppender(new DailyRollingFileAppender(pl, f.getAbsolutePath(), DAILY_ROLLOVER_PATTERN));
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(CoreServicesProviderImpl.class.getName()).
                    log(Level.SEVERE, null, ex);
            System.err.println(ex);
        }
    }

    public static void shutdown() {
        // Flushes and closes every appender.
        LogManager.shutdown();
    }

}
