/*
 * Event for a new client; unlike the connected event, its source is a separate object passed in
 * with the client.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class ClientCreatedEvent extends Event {
    private Client client;
    
    public ClientCreatedEvent(EventSource source, Client client) {
        super(source);
        this.client = client;
    }
    
    public Client getClient() {
        return client;
    }
}
