package com.valtanix.workengine.event.events;

import com.valtanix.workengine.worker.Worker;

/**
 * An event that indicates that a worker wishes to register itself with the system. Usually
 * this is sent to a worker when that worker has been started.
 */
public class RegisterThisWorkerEvent extends AbstractWorkerEvent {

    /**
     * The no-arg form supplies no id, description or worker of its own.
     */
    public RegisterThisWorkerEvent() {
    }

    public RegisterThisWorkerEvent(long id, String description, Worker worker) {
        super(id, description, worker);
    }

}
