/*
 * Carries the exception that stopped a decode stage, along with the event source handed to Event,
 * so listeners can report the failure or react to it.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

/**
 * error raised by a decode file stage
 */
public class DecodeFileStageErrorEvent extends Event {

    protected final Exception exception;

    public DecodeFileStageErrorEvent(final EventSource eventSource, final Exception exception) {
        super(eventSource);

        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

}
