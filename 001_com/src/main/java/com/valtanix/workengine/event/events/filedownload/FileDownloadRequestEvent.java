package com.valtanix.workengine.event.events.filedownload;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.event.events.MimoEvent;

/**
 * Event that requests the download of the given file as part of the job with the given id.
 */
public class FileDownloadRequestEvent extends MimoEvent {
    private final FileDownloadFile binaryFile;
    private final long jobId;

    /**
     * The job id comes before the file, the same argument order as the other download events.
     */
    public FileDownloadRequestEvent(long timestamp, long jobId, FileDownloadFile binaryFile) {
        super(timestamp);
        this.jobId = jobId;
        this.binaryFile = binaryFile;
    }

    public FileDownloadFile getBinaryFile() {
        return binaryFile;
    }

    public long getJobId() {
        return jobId;
    }
}
