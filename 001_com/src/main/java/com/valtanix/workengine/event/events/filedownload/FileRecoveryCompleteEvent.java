/*
 * Reports the result of a file recovery for a job. It records a success flag, an optional error, a
 * map from original to renamed files and the output files. The job id and timestamp are passed to
 * the shared job-associated base event.
 */
package com.valtanix.workengine.event.events.filedownload;

import com.valtanix.workengine.event.events.AbstractJobIdAssociatedEvent;
import com.valtanix.workengine.job.filedownload.FileDownloadError;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FileRecoveryCompleteEvent extends AbstractJobIdAssociatedEvent {

    private final boolean successfulRecovery;
    private final Map<File, File> renamedFileMap;
    private final List<File> outputFiles;
    private final FileDownloadError fileDownloadError;

    /**
     * Used when no files came out of the recovery. Empty map and list defaults mean the getters
     * return empty views instead of failing.
     */
    public FileRecoveryCompleteEvent(long timestamp, long jobId, boolean successfulRecovery,
            FileDownloadError fileDownloadError) {
        this(timestamp, jobId, successfulRecovery, fileDownloadError, Collections.EMPTY_MAP, Collections.EMPTY_LIST);
    }

    public FileRecoveryCompleteEvent(long timestamp, long jobId, boolean successfulRecovery, FileDownloadError fileDownloadError, Map<File, File> renamedFileMap, List<File> outputFiles) {
        super(timestamp, jobId);
        this.successfulRecovery = successfulRecovery;
        this.fileDownloadError = fileDownloadError;
        this.renamedFileMap = renamedFileMap;
        this.outputFiles = outputFiles;
    }

    public boolean isSuccessfulRecovery() {
        return successfulRecovery;
    }

    /**
     * Both getters return read-only views over the stored collections. A null list or map given to
     * the full constructor makes these calls throw a NullPointerException.
     */
    public List<File> getOutputFiles() {
        return Collections.unmodifiableList(outputFiles);
    }

    public Map<File, File> getRenamedFileMap() {
        return Collections.unmodifiableMap(renamedFileMap);
    }

    public FileDownloadError getFileDownloadError() {
        return fileDownloadError;
    }
}
