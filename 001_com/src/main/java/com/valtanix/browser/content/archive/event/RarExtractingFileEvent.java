/*
 * Event naming one file while it is being extracted from an archive, with the name kept exactly as
 * given.
 */
package com.valtanix.browser.content.archive.event;

import com.valtanix.common.event.EventSource;

public class RarExtractingFileEvent extends RarEvent {
    private String filename;

    public RarExtractingFileEvent(EventSource source, String filename) {
        super(source);
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}
