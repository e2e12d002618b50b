/*
 * Signals that a RetryableActivity is being retried; the job id is read from the activity and is
 * -1 when there is none.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.activity.RetryableActivity;

public class ActivityRetryEvent extends MimoEvent {

    private final RetryableActivity activity;

    public ActivityRetryEvent(long id, RetryableActivity activity) {
        // Delegates with a null description, so getDescription and toString then show null.
        this(id, null, activity);
    }

    public ActivityRetryEvent(long id, String description, RetryableActivity activity) {
        super(id, description);
        this.activity = activity;
    }

    public long getJobId() {
        return activity != null ? activity.getJobId() : -1;
    }

    public RetryableActivity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        // Reads the protected description field directly instead of calling getDescription.
        return String.format("ActivityRetryEvent{descriptoin=%s, activity=%s}", description, activity);
    }
}
