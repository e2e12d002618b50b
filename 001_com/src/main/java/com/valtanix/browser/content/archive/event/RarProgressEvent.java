/*
 * Immutable snapshot of extraction progress, counted both in files and in bytes, each as a
 * completed value and a total.
 */
package com.valtanix.browser.content.archive.event;

import com.valtanix.common.event.EventSource;

public class RarProgressEvent extends RarEvent {
    private final int completedFiles;
    private final int totalFiles;
    private final long completedBytes;
    private final long totalBytes;

    /**
     * Values are stored without checks: 50 of 200 bytes gives a fraction of 0.25, and a consumer
     * computing a ratio must handle a total of zero itself.
     */
    public RarProgressEvent(EventSource source, int completedFiles, int totalFiles, long completedBytes, long totalBytes) {
        super(source);
        this.completedFiles = completedFiles;
        this.totalFiles = totalFiles;
        this.completedBytes = completedBytes;
        this.totalBytes = totalBytes;
    }

    public int getCompletedFiles() {
        return completedFiles;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public long getCompletedBytes() {
        return completedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
