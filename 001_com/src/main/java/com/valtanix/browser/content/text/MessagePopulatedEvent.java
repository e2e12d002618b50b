/*
 * Event that pairs an event source with one Message, fixed at construction and read back through
 * getMessage.
 */
package com.valtanix.browser.content.text;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class MessagePopulatedEvent extends Event {

    private final Message message;

    public MessagePopulatedEvent(EventSource source, Message message) {
        super(source);
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
