/*
 * Tells listeners that a file download activity provider, tied to a job id, has new activities
 * waiting to be consumed.
 */
package com.valtanix.workengine.event.events.filedownload;

import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.job.filedownload.FileDownloadActivityProvider;

public class ActivityProviderHasNewActivitiesEvent extends MimoEvent {

    private final FileDownloadActivityProvider provider;
    private final long jobId;

    /**
     * The job id lets a listener match the provider to the job that it belongs to.
     */
    public ActivityProviderHasNewActivitiesEvent(long timestamp, long jobId, FileDownloadActivityProvider provider) {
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
