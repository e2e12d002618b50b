/*
 * Reports a change about an ActiveJob, with Action saying whether it was added, removed or had its
 * index updated; the job and its id come from the base.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.job.ActiveJob;

public class ActiveJobServiceJobIndexerUpdatedEvent extends AbstractActiveJobAssociatedEvent {

    public enum Action {
        ADDED,
        REMOVED,
        INDEX_UPDATED;
    }

    private final Action action;

    public ActiveJobServiceJobIndexerUpdatedEvent(long id, ActiveJob job, Action action) {
        super(id, job);
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
