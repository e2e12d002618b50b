/*
 * Hands the binary parts and messages that a job has finished with, together with their newsgroup
 * and job id, to listeners as a MimoEvent. The lists are kept as given, and the getters return the
 * same instances.
 */
package com.valtanix.workengine.event.events.content;

import com.valtanix.browser.content.binary.BinaryPart;
import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.workengine.event.events.MimoEvent;

import java.util.List;

public class FinishedProcessingArticlesEvent extends MimoEvent {

    private final long activeJobId;
    private Newsgroup newsgroup;
    private final List<BinaryPart> binaryParts;
    private final List<Message> messages;

    /**
     * Nothing is checked or copied. Any of the references may be null, and listeners must allow
     * for that.
     */
    public FinishedProcessingArticlesEvent(long timestamp, long activeJobId, Newsgroup newsgroup, List<BinaryPart> binaryParts, List<Message> messages) {
        super(timestamp);
        this.activeJobId = activeJobId;
        this.newsgroup = newsgroup;
        this.binaryParts = binaryParts;
        this.messages = messages;
    }

    public long getActiveJobId() {
        return activeJobId;
    }

    public Newsgroup getNewsgroup() {
        return newsgroup;
    }

    public List<BinaryPart> getBinaryParts() {
        return binaryParts;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
