package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

/**
 * Raised when a content download task requires recovery.
 */
public class RecoveryRequiredContentDownloadEvent extends TaskStatusChangedEvent {

    /**
     * Status change event. The caller supplies the status the task moved to.
     */
    public RecoveryRequiredContentDownloadEvent(EventSource source, Status newStatus) {
        super(source, newStatus);
    }

}
