package com.valtanix.workengine.event.events;

/**
 * When a Job is paused this event is generated and all it related Caches should be clear accordingly for
 * that Job.
 */
public class JobPausedEvent extends AbstractJobIdAssociatedEvent {

    /**
     * Carries only the job id, not the job object.
     */
    public JobPausedEvent(long id, long jobId) {
        super(id, jobId);
    }
}
