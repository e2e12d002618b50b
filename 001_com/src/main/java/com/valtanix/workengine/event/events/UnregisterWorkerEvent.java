package com.valtanix.workengine.event.events;

import com.valtanix.workengine.worker.Worker;

/**
 * An event that indicates that a worker wishes to de-register itself from the system. Usually
 * this is sent to a worker when that worker has been completed.
 */
public class UnregisterWorkerEvent extends AbstractWorkerEvent {

    /**
     * The no-arg form supplies no id, description or worker of its own.
     */
    public UnregisterWorkerEvent() {
    }

    public UnregisterWorkerEvent(long id, String description, Worker worker) {
        super(id, description, worker);
    }
}
