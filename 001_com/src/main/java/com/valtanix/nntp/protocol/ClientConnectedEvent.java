/*
 * Event whose source is the connected client, also kept in a field for typed access.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.Event;

public class ClientConnectedEvent extends Event {
    Client client;
    
    public ClientConnectedEvent(Client client) {
        super(client);
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
