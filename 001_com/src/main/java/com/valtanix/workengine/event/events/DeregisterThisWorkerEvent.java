package com.valtanix.workengine.event.events;

import com.valtanix.workengine.worker.Worker;

/**
 * An event that inidcates that a worker wishes to deregiser itself from the system. Usually
 * this is sent to a worker when that worker should shut itself down.
 */
public class DeregisterThisWorkerEvent extends AbstractWorkerEvent {

    /**
     * The no-arg form supplies no id, description or worker of its own.
     */
    public DeregisterThisWorkerEvent() {
    }

    public DeregisterThisWorkerEvent(long id, String description, Worker worker) {
        super(id, description, worker);
    }
}
