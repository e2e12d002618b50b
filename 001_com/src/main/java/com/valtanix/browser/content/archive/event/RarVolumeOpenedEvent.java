/*
 * Event naming a volume file of a RAR set at the point it is opened, with the name kept as given.
 */
package com.valtanix.browser.content.archive.event;

import com.valtanix.common.event.EventSource;

public class RarVolumeOpenedEvent extends RarEvent {
    private String filename;

    public RarVolumeOpenedEvent(EventSource source, String filename) {
        super(source);
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}
