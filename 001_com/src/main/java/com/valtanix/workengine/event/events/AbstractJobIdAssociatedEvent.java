/*
 * Base for events that refer to a job only by its numeric id, added on top of the event id and
 * optional description from MimoEvent.
 */
package com.valtanix.workengine.event.events;

public abstract class AbstractJobIdAssociatedEvent extends MimoEvent {

    private final long jobId;

    protected AbstractJobIdAssociatedEvent(long id, long jobId) {
        super(id);
        this.jobId = jobId;
    }

    protected AbstractJobIdAssociatedEvent(long id, long jobId, String description) {
        super(id, description);
        this.jobId = jobId;
    }

    public long getJobId() {
        return jobId;
    }
}
