/*
 * Signals that an NNTP response arrived for an Activity, carrying the activity and a description.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.activity.Activity;

public class NntpResponseReceivedEvent extends MimoEvent {

    private Activity activity;

    public NntpResponseReceivedEvent(long id, String description, Activity activity) {
        super(id, description);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        // Prints id, description and the activity, the activity through its own toString.
        return String.format("NntpResponseReceivedEvent(id = %d, desc = %s, activity = %s)",
                getId(), getDescription(), activity);
    }
}
