package com.valtanix.workengine.event.events;

/**
 * An event that indicates that the system wishes to shutdown all workers
 */
public class WorkerShutdownEvent extends MimoEvent {
    /**
     * Falls back to MimoEvent's no-arg form, so getId returns -1 and the description is null.
     */
    public WorkerShutdownEvent() {
    }

    public WorkerShutdownEvent(long id, String description) {
        super(id, description);
    }
}
