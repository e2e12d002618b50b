/*
 * Carries a keyed notification about an ActiveJob: the description acts as a description key, with
 * a separate details key, value lists for each key, and an alert level string.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.job.ActiveJob;

import java.util.List;

public class JobNotificationEvent extends AbstractActiveJobAssociatedEvent {

    private String detailsKey;
    private String alertLevel;

    private List<String> detailsValues;
    private List<String> descriptionValues;

    public JobNotificationEvent(long id, ActiveJob job, String description,
                                List<String> descriptionValues,
                                String detailsKey,
                                List<String> detailsValues,
                                String alertLevel) {

        super(id, job, description);
        this.detailsKey = detailsKey;
        this.detailsValues = detailsValues;
        this.descriptionValues = descriptionValues;
        this.alertLevel = alertLevel;
    }

    public String getDetailsKey() {
        return detailsKey;
    }

    public String getAlertLevel() {
        return alertLevel;
    }

    /**
     * Returns the same value as getDescription, under the name of a key.
     */
    public String getDescriptionKey() {
        return getDescription();
    }

    public String[] getDetailsValues() {
        // Copies the list into a new array on each call, so changing the array does not change the
        // list; the list must be non-null or this throws NullPointerException.
        return detailsValues.toArray(new String[detailsValues.size()]);
    }

    public String[] getDescriptionValues() {
        // Same copying rule as getDetailsValues, applied to descriptionValues.
        return descriptionValues.toArray(new String[descriptionValues.size()]);
    }
}
