/*
 * Holds the inputs for building a file retrieval build sheet. The job id goes to the base class,
 * and the download content, the file list, the user configuration and the check-for-output-files
 * flag are stored as final fields and returned by getters. The constructor takes content, files,
 * configuration and flag, the same order in which FileRetrievalBuildSheetCreationActivity passes
 * them on to FileRetrievalBuildSheet. getParameterNames returns an empty list, so none of these
 * values sit in the named-parameter store.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.ActivityParameters;

import java.util.Collections;
import java.util.List;

public class FileRetrievalBuildSheetCreationActivityParameters extends ActivityParameters {

    private final UserConfiguration userConfiguration;
    private final FileDownloadContent binaryContent;
    /**
     * The list reference is stored as given, so the activity and the caller share the same list.
     */
    private final List<FileDownloadFile> binaryFiles;
    private final boolean checkForOutputFiles;

    public FileRetrievalBuildSheetCreationActivityParameters(long jobId,
                                                             FileDownloadContent binaryContent,
                                                             List<FileDownloadFile> binaryFiles,
                                                             UserConfiguration userConfiguration,
                                                             boolean checkForOutputFiles) {
        super(jobId);

        this.binaryContent = binaryContent;
        this.userConfiguration = userConfiguration;
        this.binaryFiles = binaryFiles;
        this.checkForOutputFiles = checkForOutputFiles;
    }

    @Override
    public List<String> getParameterNames() {
        // Collections.EMPTY_LIST is a shared immutable list, so callers cannot add names to it.
        return Collections.EMPTY_LIST;
    }

    public UserConfiguration getUserConfiguration() {
        return userConfiguration;
    }

    public FileDownloadContent getBinaryContent() {
        return binaryContent;
    }

    public List<FileDownloadFile> getBinaryFiles() {
        return binaryFiles;
    }

    public boolean isCheckForOutputFiles() {
        return checkForOutputFiles;
    }
}
