/*
 * Event with only a source; CommandRetryEvent extends it to carry a failed command.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class ClientShutdownEvent extends Event {
    public ClientShutdownEvent(EventSource source) {
        super(source);
    }
}
