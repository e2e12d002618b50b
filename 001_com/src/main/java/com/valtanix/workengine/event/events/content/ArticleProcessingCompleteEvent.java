/*
 * Signals, as a MimoEvent, that article processing has finished for a newsgroup. The job id and
 * the group are fixed when the event is built, and only the group can be read back.
 */
package com.valtanix.workengine.event.events.content;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.workengine.event.events.MimoEvent;

public class ArticleProcessingCompleteEvent extends MimoEvent {

    private final Newsgroup newsgroup;
    private long activeJobId;

    public ArticleProcessingCompleteEvent(long timestamp, long activeJobId, Newsgroup newsgroup) {
        super(timestamp);
        this.activeJobId = activeJobId;
        this.newsgroup = newsgroup;
    }

    public Newsgroup getNewsgroup() {
        return newsgroup;
    }
}
