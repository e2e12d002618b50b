/*
 * Builds a FileRetrievalBuildSheet as a work-engine activity. The constructor takes the download
 * content, its file list, the user configuration and the output-file check flag from
 * FileRetrievalBuildSheetCreationActivityParameters. executeWith records the executor, constructs
 * the sheet from those four values and completes with SUCCESS; the executor is not otherwise used.
 * The finished sheet is read afterwards through getFileInspector, which returns null until
 * executeWith has run.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.nntp.AbstractActivity;
import com.valtanix.workengine.activity.nntp.ActivityCompletionState;
import com.valtanix.workengine.job.filedownload.FileRetrievalBuildSheet;
import com.valtanix.workengine.progress.ProgressableObject;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;

import java.util.List;

public class FileRetrievalBuildSheetCreationActivity extends AbstractActivity implements ProgressableObject {

    private FileRetrievalBuildSheet fileRetrievalBuildSheet;
    private FileDownloadContent binaryContent;
    private UserConfiguration userConfiguration;
    private List<FileDownloadFile> binaryFiles;

    /**
     * Passed through unchanged to the build sheet constructor.
     */
    private boolean checkForOutputFiles;

    public FileRetrievalBuildSheetCreationActivity(long activityId, ActivityParameters parameters) {

        super(activityId, parameters.getJobId());

        FileRetrievalBuildSheetCreationActivityParameters params =
                (FileRetrievalBuildSheetCreationActivityParameters) parameters;

        this.binaryContent = params.getBinaryContent();
        this.userConfiguration = params.getUserConfiguration();
        this.binaryFiles = params.getBinaryFiles();
        this.checkForOutputFiles = params.isCheckForOutputFiles();
    }

    public void executeWith(Executor executor) {
        setExecutor(executor);

        // If the FileRetrievalBuildSheet constructor throws, the SUCCESS completion below is never
        // reached.
        fileRetrievalBuildSheet = new FileRetrievalBuildSheet(binaryContent,
                                                              binaryFiles,
                                                              userConfiguration,
                                                              checkForOutputFiles);

        complete(ActivityCompletionState.SUCCESS);
    }

    public ActivityType getType() {
        return ActivityType.FILE_DOWNLOAD_BUILD_SHEET;
    }

    public ExecutorType getExecutorType() {
        return ExecutorType.File;
    }

    /**
     * Returns the sheet built in executeWith, or null if execution has not happened yet.
     */
    public FileRetrievalBuildSheet getFileInspector() {
        return fileRetrievalBuildSheet;
    }
}
