/*
 * Holds the inputs of a file decode: the job id for the base class plus the source file, output
 * folder and single-part flag, each stored as given and read back by getters. Both
 * FileDecodeActivity and MimeDecodeActivity cast their parameters to this type.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.ActivityParameters;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FileDecodeActivityParameters extends ActivityParameters {

    private final FileDownloadFile binaryFile;
    private final File outputRoot;
    /**
     * When true, the decode activities fill in a MESSAGE for results that have neither a decoded
     * file nor a message, instead of marking them failed.
     */
    private final boolean singlePartContent;

    public FileDecodeActivityParameters(long jobId, FileDownloadFile file, File outputFolder, boolean singlePartContent) {
        super(jobId);

        this.binaryFile = file;
        this.outputRoot = outputFolder;
        this.singlePartContent = singlePartContent;
    }

    @Override
    public List<String> getParameterNames() {
        // No named parameters; every value travels in typed fields.
        return Collections.EMPTY_LIST;
    }


    public FileDownloadFile getBinaryFile() {
        return binaryFile;
    }

    public boolean isSinglePartContent() {
        return singlePartContent;
    }

    public File getOutputRoot() {
        return outputRoot;
    }
}
