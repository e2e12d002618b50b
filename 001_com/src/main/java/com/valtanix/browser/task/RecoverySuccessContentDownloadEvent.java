package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

/**
 * Raised when a successfull recovery of a failed download is complete
 */
public class RecoverySuccessContentDownloadEvent extends TaskCompletedSuccessEvent {

    /**
     * Reports status SUCCESS, as fixed by its parent event.
     */
    public RecoverySuccessContentDownloadEvent(EventSource source) {
        super(source);
    }
}
