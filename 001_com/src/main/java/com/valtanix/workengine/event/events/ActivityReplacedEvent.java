/*
 * Records, for one job id, that a replacedActivity was swapped for a newActivity.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.activity.Activity;

public class ActivityReplacedEvent extends AbstractJobIdAssociatedEvent {

    private Activity newActivity;
    private Activity replacedActivity;

    /**
     * Arguments run replaced then new, the reverse of the field order, so swapping them at a call
     * site inverts the event without any error.
     */
    public ActivityReplacedEvent(long id, long jobId, Activity replacedActivity, Activity newActivity) {
        super(id, jobId);
        this.replacedActivity = replacedActivity;
        this.newActivity = newActivity;
    }

    public Activity getNewActivity() {
        return newActivity;
    }

    public Activity getReplacedActivity() {
        return replacedActivity;
    }
}
