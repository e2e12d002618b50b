/*
 * Error-completion event built without an exception, so its detail parameters are null.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

public class RecoveryFailedContentDownloadEvent extends TaskCompletedErrorEvent {

    public RecoveryFailedContentDownloadEvent(EventSource source) {
        super(source);
    }
}
