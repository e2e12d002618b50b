package com.valtanix.browser.desktop.alert;

import java.util.Date;

/**
 * An alert is some event that occurred, of interest to the user. For example a
 * download completed or a search has completed.
 */
public interface Alert extends Comparable<Alert> {
    /**
     * Every value needs an entry in the level maps of AlertPopupWidget and AlertListPanelWidget.
     */
    public enum Level {
        ERROR, NOTIFICATION, WARNING, INFO, DEBUG;
    }

    Level getLevel();
    String getShortDescription();
    String getDetails();
    Date getTimeOccurred();
}
