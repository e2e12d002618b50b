/*
 * Carries the job id and the list of files for FileDeletionActivity, and exposes no named
 * parameters.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.workengine.activity.ActivityParameters;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FileDeletionActivityParameters extends ActivityParameters {

    private final List<File> files;

    public FileDeletionActivityParameters(long jobId, List<File> filesToDelete) {
        super(jobId);

        // The reference is kept, not copied, so later caller changes reach the deletion.
        this.files = filesToDelete;
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public List<String> getParameterNames() {
        return Collections.EMPTY_LIST;
    }
}
