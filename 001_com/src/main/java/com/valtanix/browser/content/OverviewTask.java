package com.valtanix.browser.content;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.task.Task;
import com.valtanix.common.OverviewRangeSet;

import java.util.LinkedList;

/**
 * A task that fetches overview data for a newsgroup and reports what was updated.
 */
public interface OverviewTask extends Task {

    /**
     * Newsgroup whose data this task updated.
     */
    Newsgroup getUpdatedNewsgroup();

    /**
     * Ranges the task fetches overview data for.
     */
    public OverviewRangeSet getFetchRanges();

    public LinkedList<Long> getDownloadedArticleNumbers();

}
