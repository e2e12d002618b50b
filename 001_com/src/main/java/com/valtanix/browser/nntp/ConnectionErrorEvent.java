/*
 * Event carrying the exception behind a connection failure, together with the source that raised
 * it; getCause returns the stored exception as given.
 */
package com.valtanix.browser.nntp;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class ConnectionErrorEvent extends Event {

    private final Exception cause;

    public ConnectionErrorEvent(EventSource source, Exception cause) {
        super(source);
        this.cause = cause;
    }

    /**
     * Get the cause for the failure
     */
    public Exception getCause() {
        return cause;
    }
}
