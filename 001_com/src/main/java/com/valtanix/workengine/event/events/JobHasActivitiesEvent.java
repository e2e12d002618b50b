/*
 * Announces an ActiveJob together with a WorkerType, so listeners can tell which kind of worker
 * the job's activities are meant for; id, description and job come from the base.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.worker.WorkerType;

public class JobHasActivitiesEvent extends AbstractActiveJobAssociatedEvent {

    private final WorkerType workerType;

    public JobHasActivitiesEvent(long id, String description, ActiveJob job, WorkerType workerType) {
        super(id, job, description);
        // workerType is stored as given; nothing here checks it for null.
        this.workerType = workerType;
    }

    public WorkerType getWorkerType() {
        return workerType;
    }

    @Override
    public String toString() {
        return String.format("JobHasActivitesEvent(id = %d, desc = %s, job=%s, workerType=%s)",
                getId(), getDescription(), getJob(), workerType);
    }
}
