/*
 * Carries the input for AttachmentDecodeActivity. The job id goes to the base class, and the
 * attachment name goes into the base class's named-parameter store under ATTACHMENT_NAME. The
 * output root, the line list and the source file are held as plain fields and exposed by getters.
 * getParameterNames reports only the name, so the other three values are not part of the named
 * set.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.ActivityParameters;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class AttachmentDecodeActivityParameters extends ActivityParameters {
    /**
     * Key used both to store the name here and to read it back with getString in
     * AttachmentDecodeActivity.
     */
    public static final String ATTACHMENT_NAME = "ATTACHMENT_NAME";
    private final File outputRoot;
    private final List<String> attachmentLines;
    private final FileDownloadFile binaryFile;

    public AttachmentDecodeActivityParameters(long jobId,
                                              String attachmentName,
                                              List<String> attachmentLines,
                                              File outputRoot,
                                              FileDownloadFile binaryFile) {
        super(jobId);
        this.outputRoot = outputRoot;
        // The list reference is kept, not copied, so changes the caller makes before execution are
        // seen by the activity.
        this.attachmentLines = attachmentLines;
        this.binaryFile = binaryFile;

        set(ATTACHMENT_NAME, attachmentName);
    }

    @Override
    public List<String> getParameterNames() {
        return Collections.singletonList(ATTACHMENT_NAME);
    }

    public File getOutputRoot() {
        return outputRoot;
    }

    public List<String> getAttachmentLines() {
        return attachmentLines;
    }

    public FileDownloadFile getBinaryFile() {
        return binaryFile;
    }
}
