/*
 * Progress event holding the done and total counts that go to ProgressEvent, along with the
 * BinaryFile being downloaded, so listeners can tell which file the counts belong to.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.common.event.EventSource;
import com.valtanix.common.progress.ProgressEvent;

public class BinaryFileDownloadProgressEvent extends ProgressEvent {
    private final BinaryFile binaryFile;

    public BinaryFileDownloadProgressEvent(final EventSource eventSource, final BinaryFile binaryFile, final int done, final long total) {
      super(eventSource, done, total);
        this.binaryFile = binaryFile;
    }

    public BinaryFile getBinaryFile() {
        return binaryFile;
    }
}
