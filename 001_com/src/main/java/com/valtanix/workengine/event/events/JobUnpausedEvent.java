package com.valtanix.workengine.event.events;

/**
 * When a Job is unpaused after a jobPausedEvent this event is generated and all it related Caches should be clear accordingly for
 * that Job.
 */
public class JobUnpausedEvent extends AbstractJobIdAssociatedEvent {

    /**
     * Like JobPausedEvent, identifies the job by id alone.
     */
    public JobUnpausedEvent(long id, long jobId) {
        super(id, jobId);
    }
}
