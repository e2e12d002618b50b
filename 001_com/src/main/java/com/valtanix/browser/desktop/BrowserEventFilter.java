/*
 * Catches Qt file-open events on the application, where Browser installs this filter, and hands
 * each opened file to the action processor as a parse-and-download action against the active main
 * window.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.content.ParseNzbAndDownloadContentAction;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QFileOpenEvent;

import java.io.File;

import org.apache.log4j.Logger;

public class BrowserEventFilter extends QObject {
    private static final Logger log = Logger.getLogger(BrowserEventFilter.class);

    private final Browser browser;

    public BrowserEventFilter(Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean eventFilter(QObject qobject, QEvent qevent) {
        if(qevent instanceof QFileOpenEvent) {
            log.debug("got a fileOpen event: " + qevent.type().name());

            QFileOpenEvent event = (QFileOpenEvent) qevent;

            File nzbFile = new File(event.file());
            ParseNzbAndDownloadContentAction act = new ParseNzbAndDownloadContentAction(BrowserMainWindow.getActiveMainWindow(), nzbFile);
            browser.getActionProcessor().processAction(act);

            // Returning true consumes the event, so no other handler sees it.
            return true;
        }

        // All other event types pass on unchanged to their target.
        return false;
    }
}
