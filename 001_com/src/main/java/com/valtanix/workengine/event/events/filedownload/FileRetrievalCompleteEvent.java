/*
 * Signals that file retrieval for a job is complete. It carries the organizer that managed the
 * retrieval so listeners can inspect it.
 */
package com.valtanix.workengine.event.events.filedownload;

import com.valtanix.workengine.event.events.AbstractJobIdAssociatedEvent;
import com.valtanix.workengine.job.filedownload.FileRetrievalOrganizer;

public class FileRetrievalCompleteEvent extends AbstractJobIdAssociatedEvent {

    private final FileRetrievalOrganizer fileRetrievalOrganizer;

    /**
     * The job id goes to the job-associated base event, and the organizer is kept here.
     */
    public FileRetrievalCompleteEvent(long timestamp, long jobId, FileRetrievalOrganizer fileRetrievalOrganizer) {
        super(timestamp, jobId);
        this.fileRetrievalOrganizer = fileRetrievalOrganizer;
    }

    public FileRetrievalOrganizer getFileRetrievalOrganizer() {
        return fileRetrievalOrganizer;
    }
}
