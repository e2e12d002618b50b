/*
 * Event that carries a client pool to its listeners, built from the source that raised it and the
 * pool it refers to.
 */
package com.valtanix.browser.nntp;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class ClientPoolConnectedEvent extends Event {
    private final ClientPool clientPool;

    public ClientPoolConnectedEvent(EventSource source, ClientPool clientPool) {
        super(source);
        this.clientPool = clientPool;
    }

    public ClientPool getClientPool() {
        return clientPool;
    }
}
