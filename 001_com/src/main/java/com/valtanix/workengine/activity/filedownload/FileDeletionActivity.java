/*
 * Deletes a list of files as a work-engine activity: the constructor takes the list from
 * FileDeletionActivityParameters, and executeWith passes it to a FileExecutor. The activity
 * completes with SUCCESS whenever deleteFiles returns without throwing; this class does not check
 * which files were removed.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.nntp.AbstractActivity;
import com.valtanix.workengine.activity.nntp.ActivityCompletionState;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.file.FileExecutor;

import java.io.File;
import java.util.List;

public class FileDeletionActivity extends AbstractActivity {

    private final List<File> filesToDelete;

    public FileDeletionActivity(long activityId, ActivityParameters parameters) {
        super(activityId, parameters.getJobId());

        filesToDelete = ((FileDeletionActivityParameters) parameters).getFiles();
    }

    public void executeWith(Executor executor) {

        // The executor is cast without a check, so a non-FileExecutor throws ClassCastException
        // and the activity is left uncompleted.
        setExecutor(executor);
        ((FileExecutor) executor).deleteFiles(filesToDelete);

        // Reached only when deleteFiles returns normally.
        complete(ActivityCompletionState.SUCCESS);
    }

    public ActivityType getType() {
        return ActivityType.FILE_DELETION;
    }

    public ExecutorType getExecutorType() {
        return ExecutorType.File;
    }
}
