package com.valtanix.workengine.event.events.filedownload;

import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.job.filedownload.FileDownloadActivityProvider;

/**
 * An event indicating that the activity provider for a particular recovery download job has been updated and needs
 * to be consumed.
 *
 */
public class RecoveryOrganizerHasNewActivitiesEvent extends MimoEvent {

    private FileDownloadActivityProvider provider;
    private long jobId;

    /**
     * Same shape as ActivityProviderHasNewActivitiesEvent; the separate type lets listeners tell
     * recovery updates from ordinary download updates.
     */
    public RecoveryOrganizerHasNewActivitiesEvent(long timestamp, long jobId, FileDownloadActivityProvider provider) {
        super(timestamp);
        this.jobId = jobId;
        this.provider = provider;
    }

    public FileDownloadActivityProvider getProvider() {
        return provider;
    }

    public long getJobId() {
        return jobId;
    }
}
