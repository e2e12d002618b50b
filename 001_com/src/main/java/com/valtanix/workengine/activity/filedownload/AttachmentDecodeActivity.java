/*
 * Runs one attachment decode as a work-engine activity. The constructor unpacks the attachment
 * name, its lines, the output root and the source file from an AttachmentDecodeActivityParameters,
 * and executeWith hands them to a FileExecutor. The name is read through the generic string
 * lookup, while the other three come from typed getters, so the parameters must be that subclass
 * or the casts throw ClassCastException. A DecodeFailedException ends the activity with EXCEPTION
 * and its message; otherwise it completes with SUCCESS.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.nntp.AbstractActivity;
import com.valtanix.workengine.activity.nntp.ActivityCompletionState;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.file.DecodeFailedException;
import com.valtanix.workengine.worker.file.FileExecutor;

import java.io.File;
import java.util.List;

public class AttachmentDecodeActivity extends AbstractActivity {

    // The output root for finished/decoded files and attachments
    private final File outputRoot;
    /**
     * Passed unchanged to decodeAttachment; this class never reads or alters the lines itself.
     */
    private final List<String> attachmentLines;
    private final String attachmentName;

    private final FileDownloadFile binaryFile;

    public AttachmentDecodeActivity(long activityId, ActivityParameters parameters) {

        super(activityId, parameters.getJobId());

        // Read back under the same key that AttachmentDecodeActivityParameters stored with set in
        // its constructor.
        attachmentName = parameters.getString(AttachmentDecodeActivityParameters.ATTACHMENT_NAME);

        attachmentLines = ((AttachmentDecodeActivityParameters) parameters).getAttachmentLines();
        outputRoot = ((AttachmentDecodeActivityParameters) parameters).getOutputRoot();
        binaryFile = ((AttachmentDecodeActivityParameters) parameters).getBinaryFile();
    }

    public void executeWith(Executor executor) {

        // The cast is not guarded, so a non-FileExecutor throws ClassCastException before
        // setExecutor runs and the activity is never completed.
        FileExecutor fileExecutor = (FileExecutor) executor;
        setExecutor(fileExecutor);

        try {
            fileExecutor.decodeAttachment(binaryFile, attachmentName, attachmentLines, outputRoot);
        }
        catch (DecodeFailedException e) {

            // Returning here keeps the SUCCESS completion below from also running, so complete is
            // called once.
            complete(ActivityCompletionState.EXCEPTION, e.getMessage());
            return;
        }

        complete(ActivityCompletionState.SUCCESS);
    }

    public ActivityType getType() {
        return ActivityType.FILE_DECODE_ATTACHMENT;
    }

    public ExecutorType getExecutorType() {
        return ExecutorType.File;
    }

    public File getOutputRoot() {
        return outputRoot;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public FileDownloadFile getBinaryFile() {
        return binaryFile;
    }
}
