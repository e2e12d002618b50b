/*
 * Event with the initialized client as both its source and its typed payload.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.Event;

public class ClientInitializedEvent extends Event {
    private final Client client;

    public ClientInitializedEvent(Client client) {
        super(client);
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
