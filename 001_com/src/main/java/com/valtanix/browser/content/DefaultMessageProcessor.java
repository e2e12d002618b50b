package com.valtanix.browser.content;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.progress.ProgressTracker;

import org.apache.log4j.Logger;

/**
 * Holds a newsgroup name and an optional progress tracker; finishedProcessingMessages does no
 * work.
 */
public class DefaultMessageProcessor {

    private static final Logger log = Logger.getLogger(DefaultMessageProcessor.class);

    private ProgressTracker progressTracker;

    private final String newsgroupName;

    /**
     * The newsgroup must be non-null, because its name is read here.
     */
    public DefaultMessageProcessor(ProgressTracker progressTracker, Newsgroup newsgroup) {
        this.progressTracker = progressTracker;
        this.newsgroupName = newsgroup.getName();
    }

    /**
     * With this constructor progressTracker stays null.
     */
    public DefaultMessageProcessor(String newsgroupName) {
        this.newsgroupName = newsgroupName;
    }

    public void finishedProcessingMessages() {
    }
}
