/*
 * Wraps each task in a runnable that logs any RuntimeException to the caller's logger before
 * rethrowing it. The wrapped task then goes to Qt's event loop or to a shared scheduled executor.
 * The executor is fetched from the core services provider on first background use and cached in a
 * static field.
 */
package com.valtanix.browser.desktop.util;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.trolltech.qt.core.QCoreApplication;

import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

/**
 * Helpers to run tasks on the GUI thread or a background thread, logging any exceptions.
 * 
 */
public final class ThreadUtils
{
    private static final Logger log = Logger.getLogger(ThreadUtils.class);
    private static ScheduledExecutorService executorService = null;

    private ThreadUtils()
    {
    }

    /**
     * submit captures a thrown exception in the returned Future, which is discarded here, so the
     * logging wrapper is what makes a failure visible.
     */
    public static void invokeLaterOnBackgroundThread(Logger logger, Runnable runnable)
    {
        // Is our executor already instantiated?
        if (executorService == null) {
            executorService = CoreServicesProviderImpl.get().getScheduledExecutor();
        }
        executorService.submit(new LoggingRunnable(logger, runnable));
    }

    public static void invokeLaterOnGuiThread(Logger logger, Runnable runnable)
    {
        QCoreApplication.invokeLater(new LoggingRunnable(logger, runnable));
    }

    /**
     * Blocks the caller until the GUI thread has run the task.
     */
    public static void invokeAndWaitOnGuiThread(Logger logger, Runnable runnable)
    {
        QCoreApplication.invokeAndWait(new LoggingRunnable(logger, runnable));
    }

    public static void invokeLaterOnGuiThread(Logger logger, int wait, Runnable runnable)
    {
        QCoreApplication.invokeLater(wait, new LoggingRunnable(logger, runnable));
    }

    /**
     * Returns true only when the sleep was interrupted. Catching InterruptedException leaves the
     * thread's interrupt flag cleared.
     */
    public static boolean sleep(final long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            return true;
        }
        return false;
    }

    private static final class LoggingRunnable implements Runnable
    {
    	private final Logger log;
    	private final Runnable delegate;
    	
        private LoggingRunnable(Logger theLogger, Runnable theDelegate)
        {
            this.log = theLogger;
            this.delegate = theDelegate;
        }

        /**
         * Only RuntimeException is logged, and it is rethrown unchanged so the running thread or
         * event loop still sees the failure; an Error passes through unlogged.
         */
        public void run()
        {
            try {
                delegate.run();
            } catch (RuntimeException e) {
                log.error("An exception has occurred", e); //$NON-NLS-1$
                throw e;
            }
        }
    }
}
