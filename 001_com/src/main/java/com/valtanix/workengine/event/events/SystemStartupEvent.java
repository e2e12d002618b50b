/*
 * Signals system startup, keeping the given UserCredentials in a private field; no description is
 * set.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.nntp.model.UserCredentials;

public class SystemStartupEvent extends MimoEvent {

    private UserCredentials credentials;

    public SystemStartupEvent(long id, UserCredentials credentials) {
        super(id);
        this.credentials = credentials;
    }
}
