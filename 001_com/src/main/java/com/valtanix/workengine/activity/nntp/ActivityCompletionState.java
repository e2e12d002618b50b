package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.RetryableActivity;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.events.MimoEvent;

import org.apache.log4j.Logger;

/**
 * Only SUCCESS sets the activity's success flag.
 */
public enum ActivityCompletionState {

    SUCCESS(true),

    /**
     * The activity was not successful, something about the data that it is looking for could not be retrieved, ie. for a GROUP command: "411
     * No such newsgroup" or the messageId was not found
     */
    FAILURE(false),

    /**
     * The activity was unable to be completed for a reason other than it did not manage to retrieve what it was looking for, the activity can
     * be recreated or retried later.
     */
    RETRY(false),

    /**
     * Something happened that caused the Activity to throw an exception
     */
    EXCEPTION(false);

    private final boolean success;

    private static final Logger log = Logger.getLogger(ActivityCompletionState.class);

    private ActivityCompletionState(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return this.success;
    };

    public MimoEvent getActivityCompletionEvent(Activity activity, String message) {

        // RETRY casts to RetryableActivity and throws ClassCastException for other activities.
        // EXCEPTION also logs at error level.
        switch (this)
        {
        case FAILURE:
        case SUCCESS:
            return EventFactory.buildActivityCompletionEvent(activity, message);
        case RETRY:
            return EventFactory.buildActivityRetryEvent((RetryableActivity) activity, message);
        case EXCEPTION:
            log.error("Exception occurrred: " + message + " on " + activity);
            return EventFactory.buildActivityFailedEvent(activity, message);
        }

        // Reached only if a constant has no case in the switch above.
        throw new IllegalStateException("ActivityCompletionState of " + this + " has no case in getActivityCompletionEvent()");
    }
}
