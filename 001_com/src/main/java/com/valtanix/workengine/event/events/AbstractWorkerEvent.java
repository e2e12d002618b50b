package com.valtanix.workengine.event.events;

import com.valtanix.workengine.worker.Worker;

/**
 * An event about one worker.
 */
public abstract class AbstractWorkerEvent extends MimoEvent {

    private Worker worker;

    /**
     * Leaves the id unset and the worker null.
     */
    public AbstractWorkerEvent() {
    }

    public AbstractWorkerEvent(long id, String description, Worker worker) {
        super(id, description);
        this.worker = worker;
    }

    public Worker getWorker() {
        return worker;
    }
}
