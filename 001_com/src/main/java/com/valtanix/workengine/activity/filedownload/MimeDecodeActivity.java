/*
 * Decodes a MIME-encoded binary into possibly several output files as a work-engine activity and
 * checks each result. Parameters must be FileDecodeActivityParameters, which
 * MimeDecodeActivityParameters satisfies as a subclass. executeWith requires a FileExecutor, calls
 * decodeMimeFiles, then walks the returned collection with per-file rules: a decoded file must
 * exist at its own reported path, a file with a MESSAGE passes, and in single-part mode a missing
 * MESSAGE is filled in. The first decoded file found missing stops the walk and makes the result
 * FAILURE; getFinishedFiles returns the collection afterwards.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.nntp.AbstractActivity;
import com.valtanix.workengine.activity.nntp.ActivityCompletionState;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.file.FileExecutor;

import java.io.File;
import java.util.Collection;

import org.apache.log4j.Logger;

public class MimeDecodeActivity extends AbstractActivity {

    private static final Logger log = Logger.getLogger(MimeDecodeActivity.class);

    private FileDownloadFile binaryFile;
    private final File outputRoot;
    private boolean singlePartContent;
    private Collection<FileDownloadFile> finishedFiles;

    public MimeDecodeActivity(long activityId, ActivityParameters parameters) {

        super(activityId, parameters.getJobId());

        binaryFile = ((FileDecodeActivityParameters) parameters).getBinaryFile();
        outputRoot = ((FileDecodeActivityParameters) parameters).getOutputRoot();
        singlePartContent = ((FileDecodeActivityParameters) parameters).isSinglePartContent();
    }

    public void executeWith(Executor executor) {

        setExecutor(executor);
        boolean success = true;

        // On a wrong executor type the activity completes with EXCEPTION before decoding, leaving
        // finishedFiles null.
        if (!(executor instanceof FileExecutor)) {
            log.error("Was handed an executor of the wrong type.  Expected a FileExecutor, received:" + executor);
            success = false;
            complete(ActivityCompletionState.EXCEPTION, "Invalid executor!");
            return;
        }

        FileExecutor fileExecutor = (FileExecutor) executor;

        try {
            finishedFiles = fileExecutor.decodeMimeFiles(binaryFile, outputRoot);
            // A null collection throws NullPointerException here and ends as FAILURE; an empty one
            // completes with SUCCESS with nothing checked.
            for (FileDownloadFile finishedFile : finishedFiles) {
                if (finishedFile.hasDecodedFile()) {

                    // The path comes from each result itself, since one MIME source can yield
                    // files with different names.
                    if (!finishedFile.decodedFileExists(finishedFile.getDecodedFilePath())) {
                        log.error("Failed to find finishedFile from mime decode:" + finishedFile.getDecodedFilePath());
                        success = false;
                        // Stopping here means later files in the collection get no MESSAGE filled
                        // in, even in single-part mode.
                        break;
                    }
                }
                else if (finishedFile.hasExtraContent(ContentType.MESSAGE)) {

                    // No output file, but this worked
                }
                else if (singlePartContent) {

                    // The MESSAGE is chosen in order: a no-body note when headers exist, else the
                    // recorded error, else a generic text; none of these cases clears success.
                    if (finishedFile.hasExtraContent(ContentType.HEADERS)) {

                        // Headers only: record that the article had no body
                        finishedFile.setExtraContent(ContentType.MESSAGE, "Article had no body.");
                    }
                    else if (finishedFile.getError() != null) {

                        finishedFile.setExtraContent(ContentType.MESSAGE, finishedFile.getError());
                    }
                    else {

                        log.warn("Article retrieval error -- had neither HEADERS nor MESSAGE");
                        // Logged as a warning only; the part still counts toward SUCCESS.
                        finishedFile.setExtraContent(ContentType.MESSAGE, "No usable data for this part.");
                    }
                }
            }

        }
        catch (NullPointerException e) {

            // The exception is logged and turned into FAILURE; messages already set on earlier
            // files remain.
            log.error("NullPointerException", e);
            success = false;
        }
        catch (Exception e) {

            // Any other exception ends the activity with EXCEPTION and its message, and the return
            // skips the final completion.
            complete(ActivityCompletionState.EXCEPTION, e.getMessage());
            return;
        }

        // The completion message carries no file details, unlike the single-file decode activity.
        complete(success ? ActivityCompletionState.SUCCESS : ActivityCompletionState.FAILURE, "Finished decoding");
    }

    public ActivityType getType() {
        return ActivityType.MIME_DECODE;
    }

    public ExecutorType getExecutorType() {
        return ExecutorType.File;
    }

    public Collection<FileDownloadFile> getFinishedFiles() {
        return finishedFiles;
    }

    /**
     * Returns the source file exactly as read from the parameters.
     */
    public FileDownloadFile getBinaryFile() {
        return binaryFile;
    }

}
