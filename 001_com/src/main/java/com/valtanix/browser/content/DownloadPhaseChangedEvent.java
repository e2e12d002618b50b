/*
 * Event sent from an EventSource that carries a DownloadPhase; the phase is fixed at construction
 * and read through getDownloadPhase.
 */
package com.valtanix.browser.content;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class DownloadPhaseChangedEvent extends Event {

    private final DownloadPhase downloadPhase;

    public DownloadPhaseChangedEvent(EventSource source, DownloadPhase downloadPhase) {
        super(source);
        this.downloadPhase = downloadPhase;
    }

    public DownloadPhase getDownloadPhase() {
        return downloadPhase;
    }

}
