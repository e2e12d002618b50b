/*
 * Signals that an Activity finished, carrying the activity and an optional description; the job id
 * is not stored but read from the activity on each call.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.activity.Activity;

public class ActivityCompletionEvent extends MimoEvent {

    private final Activity activity;

    public ActivityCompletionEvent(long id, Activity activity) {
        super(id);
        this.activity = activity;
    }

    public ActivityCompletionEvent(long id, String description, Activity activity) {
        super(id, description);
        this.activity = activity;
    }

    public long getJobId() {
        // Returns -1 when the event holds no activity, so callers must treat -1 as meaning no job.
        return activity != null ? activity.getJobId() : -1;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return String.format("ActivityCompletionEvent{activity=%s}", activity);
    }
}
