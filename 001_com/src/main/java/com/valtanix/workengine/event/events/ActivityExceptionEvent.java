/*
 * Signals that an Activity failed, with the description text given by the caller; getJobId reads
 * the activity's job id and returns -1 when activity is null.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.activity.Activity;

public class ActivityExceptionEvent extends MimoEvent {

    private final Activity activity;

    public ActivityExceptionEvent(long id, Activity activity, String description) {
        super(id, description);
        this.activity = activity;
    }

    public long getJobId() {
        return activity != null ? activity.getJobId() : -1;
    }

    public Activity getActivity() {
        return activity;
    }
}
