package com.valtanix.browser.nntp;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

/**
 * Indicates the ClientConnection has disconnected from the server
 */
public class DisconnectedEvent extends Event {

    /**
     * Returns an event indicting that the client has disconnected from the server
     * 
     * @param source
     *            the source of the event (must not be null)
     */
    public DisconnectedEvent(EventSource source) {
        // Carries nothing beyond its source; listeners tell it apart by type.
        super(source);
    }

}
