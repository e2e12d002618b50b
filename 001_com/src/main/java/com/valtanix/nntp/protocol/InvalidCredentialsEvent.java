/*
 * Event that carries a client, as both source and field, for rejected credentials.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.Event;

public class InvalidCredentialsEvent extends Event {
    private final Client client;

    public InvalidCredentialsEvent(Client client) {
        super(client);
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
