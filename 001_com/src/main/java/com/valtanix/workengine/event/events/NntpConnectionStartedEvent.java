/*
 * Announces that an NntpConnection has started, carrying the connection object itself; description
 * is left null.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.worker.nntp.NntpConnection;

public class NntpConnectionStartedEvent extends MimoEvent {

    private final NntpConnection nntpConnection;

    public NntpConnectionStartedEvent(long id, NntpConnection nntpConnection) {
        super(id);
        this.nntpConnection = nntpConnection;
    }

    public NntpConnection getNntpConnection() {
        return nntpConnection;
    }
}
