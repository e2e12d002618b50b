/*
 * Signals that an ActiveJob has completed, with a description passed up to the base.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.job.ActiveJob;

public class JobCompletedEvent extends AbstractActiveJobAssociatedEvent {

    public JobCompletedEvent(long id, String description, ActiveJob job) {
        super(id, job, description);
    }

    @Override
    public String toString() {
        // Prints the job through its own toString.
        return String.format("JobCompletedEvent(id = %d, desc = %s, job = %s)",
                        super.getId(), super.getDescription(), getJob());
    }
}
