/*
 * Common base type for archive events, so a listener can match all of them at once.
 */
package com.valtanix.browser.content.archive.event;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class RarEvent extends Event {
    public RarEvent(EventSource source) {
        super(source);
    }
}
