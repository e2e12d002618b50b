package com.valtanix.browser.desktop.alert;

import com.valtanix.browser.desktop.BrowserMainWindow;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Default alert implementation consisting of a level, a short description and
 * details.
 */
public class DefaultAlert implements Alert {
    /**
     * Set when the alert is constructed, not when it is displayed.
     */
    protected final Date timeOccurred = new Date();
    protected final Alert.Level level;
    protected final String shortDescription;
    protected final String details;

    /**
     *
     * @param level
     *            alert level which may determine how or if the alert appears to
     *            the user.
     * @param shortDescription
     *            short description to display
     * @param details
     *            details to display
     */
    public DefaultAlert(Alert.Level level, String shortDescription, String details) {
        this.level = level;
        this.shortDescription = shortDescription;
        this.details = details;
    }

    public Alert.Level getLevel() {
        return level;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDetails() {
        return details;
    }

    public Date getTimeOccurred() {
        return timeOccurred;
    }

    /**
     * This alert has no actions, so there is nothing to execute.
     */
    public void executeAction(String key, BrowserMainWindow browserMainWindow) {
    }
    
    /**
     * Reverse time order, so newer alerts sort first. An alert at 10:00 compared with one at 09:00
     * returns a negative value.
     */
    public int compareTo(Alert alert) {
        return alert.getTimeOccurred().compareTo(timeOccurred);
    }

    /**
     * This alert offers no actions.
     */
    public Map<String, String> getActionDescriptions() {
        return Collections.emptyMap();
    }

    @Override
    public String toString() {
        return String.format("Alert: timeOccurred=%s, level=%s, shortDescription=%s, details=%s", timeOccurred, level, shortDescription, details);
    }
}
