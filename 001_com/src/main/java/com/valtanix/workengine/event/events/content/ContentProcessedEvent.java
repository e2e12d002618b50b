/*
 * Reports, as a MimoEvent, what one active job processed in a newsgroup: the binary parts and the
 * text messages. All four values are fixed at construction and exposed through plain getters. The
 * collections are stored by reference, so the event shows whatever state they have when a listener
 * reads them.
 */
package com.valtanix.workengine.event.events.content;

import com.valtanix.browser.content.binary.BinaryPart;
import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.workengine.event.events.MimoEvent;

import java.util.Collection;

public class ContentProcessedEvent extends MimoEvent {

    private final long activeJobId;
    private final Collection<BinaryPart> processedBinaryParts;
    private final Collection<Message> processedMessages;
    private final Newsgroup newsgroup;

    public ContentProcessedEvent(long timestamp, long activeJobId, Collection<BinaryPart> processedBinaryParts,
        Collection<Message> processedMessages, Newsgroup newsgroup) {
        super(timestamp);
        this.activeJobId = activeJobId;
        this.processedBinaryParts = processedBinaryParts;
        this.processedMessages = processedMessages;
        this.newsgroup = newsgroup;
    }

    public long getActiveJobId() {
        return activeJobId;
    }

    public Collection<BinaryPart> getProcessedBinaryParts() {
        return processedBinaryParts;
    }

    public Collection<Message> getProcessedMessages() {
        return processedMessages;
    }

    public Newsgroup getNewsgroup() {
        return newsgroup;
    }

    /**
     * A count of -1 marks a collection that is null, which keeps it apart from an empty one. For
     * example, three parts and null messages print as processedBinaryParts=3,
     * processedMessages=-1. The newsgroup is formatted through its own string form.
     */
    @Override
    public String toString() {
        return String.format("ContentProcessedEvent(activeJobId=%d, processedBinaryParts=%d, processedMessages=%d, newsgroup=%s", activeJobId, processedBinaryParts == null ? -1 : processedBinaryParts.size(), processedMessages == null ? -1 : processedMessages.size(), newsgroup);
    }
}
