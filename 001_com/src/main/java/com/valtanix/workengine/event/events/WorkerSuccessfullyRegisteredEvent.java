/*
 * Reports that a Worker was registered, carrying the worker object itself; description is left
 * null.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.worker.Worker;

public class WorkerSuccessfullyRegisteredEvent extends MimoEvent {

    private final Worker worker;

    public WorkerSuccessfullyRegisteredEvent(long id, Worker worker) {
        super(id);
        this.worker = worker;
    }

    public Worker getWorker() {
        return worker;
    }
}
