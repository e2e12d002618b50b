/*
 * Base for events that carry a live ActiveJob; the job's id is passed up to the parent, so
 * getJobId always matches getJob().getId() at construction.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.job.ActiveJob;

public abstract class AbstractActiveJobAssociatedEvent extends AbstractJobIdAssociatedEvent {

    private final ActiveJob job;

    protected AbstractActiveJobAssociatedEvent(long id, ActiveJob job) {
        // job must be non-null, because its id is read here before anything is stored.
        super(id, job.getId());
        this.job = job;
    }

    protected AbstractActiveJobAssociatedEvent(long id, ActiveJob job, String description) {
        super(id, job.getId(), description);
        this.job = job;
    }

    public ActiveJob getJob() {
        return job;
    }
}
