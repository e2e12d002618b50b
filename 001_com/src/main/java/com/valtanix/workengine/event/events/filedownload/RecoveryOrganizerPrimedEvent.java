/*
 * Announces that a file recovery organizer has been primed for a job, carrying the organizer and
 * its job id to listeners.
 */
package com.valtanix.workengine.event.events.filedownload;

import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.job.filedownload.FileRecoveryOrganizer;

public class RecoveryOrganizerPrimedEvent extends MimoEvent {

    private FileRecoveryOrganizer organizer;
    private long jobId;

    /**
     * Both values are only set here and never changed after construction.
     */
    public RecoveryOrganizerPrimedEvent(long timestamp, long jobId, FileRecoveryOrganizer organizer) {
        super(timestamp);
        this.jobId = jobId;
        this.organizer = organizer;
    }

    public FileRecoveryOrganizer getOrganizer() {
        return organizer;
    }

    public long getJobId() {
        return jobId;
    }
}
