/*
 * Announces that a WorkEngineService started, carrying the service instance; the constructor sets
 * no description.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.WorkEngineService;

public class ServiceSuccessfullyStartedEvent extends MimoEvent {
    private WorkEngineService service;

    public ServiceSuccessfullyStartedEvent(long id, WorkEngineService service) {
        super(id);
        this.service = service;
    }

    public WorkEngineService getService() {
        return service;
    }
}
