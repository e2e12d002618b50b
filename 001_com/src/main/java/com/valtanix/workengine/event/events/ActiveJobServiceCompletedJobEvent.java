/*
 * Reports that a CompletedJob was added to or removed from a collection, with Action saying which;
 * the job object itself is held, not just an id.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.job.CompletedJob;

public class ActiveJobServiceCompletedJobEvent extends MimoEvent {

    public enum Action {
        ADDED,
        REMOVED;
    }

    private final CompletedJob job;
    private final Action action;

    public ActiveJobServiceCompletedJobEvent(long id, CompletedJob job, Action action) {
        super(id);
        this.job = job;
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public CompletedJob getJob() {
        return job;
    }
}
