/*
 * Decodes one downloaded binary file into an output folder as a work-engine activity and judges
 * whether the result is usable. The constructor pulls the source file, output root and single-part
 * flag from FileDecodeActivityParameters. executeWith checks that it was given a FileExecutor,
 * calls decodeBinaryFile, then inspects the returned file, which getFinishedFile exposes
 * afterwards. A decoded file must exist under the output root, a result carrying a MESSAGE counts
 * as success, single-part content gets a MESSAGE filled in, and anything else is FAILURE.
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

import org.apache.log4j.Logger;

public class FileDecodeActivity extends AbstractActivity {

    private static final Logger log = Logger.getLogger(FileDecodeActivity.class);
    private FileDownloadFile binaryFile;
    private final File outputRoot;
    private boolean singlePartContent;
    private FileDownloadFile finishedFile;

    public FileDecodeActivity(long activityId, ActivityParameters parameters) {

        super(activityId, parameters.getJobId());

        binaryFile = ((FileDecodeActivityParameters) parameters).getBinaryFile();
        outputRoot = ((FileDecodeActivityParameters) parameters).getOutputRoot();
        singlePartContent = ((FileDecodeActivityParameters) parameters).isSinglePartContent();
    }

    public void executeWith(Executor executor) {

        setExecutor(executor);
        boolean success = true;

        // On a wrong executor type the activity completes with EXCEPTION before decoding, so
        // finishedFile stays null.
        if (!(executor instanceof FileExecutor)) {
            log.error("Was handed an executor of the wrong type.  Expected a FileExecutor, received:" + executor);
            complete(ActivityCompletionState.EXCEPTION, "Invalid executor!");
            return;
        }

        FileExecutor fileExecutor = (FileExecutor) executor;

        try {
            finishedFile = fileExecutor.decodeBinaryFile(binaryFile, outputRoot);
            if (finishedFile.hasDecodedFile()) {

                // The expected path joins the output root and the source file's name, for example
                // root /out and name a.bin give /out/a.bin; if decodedFileExists rejects it, the
                // result is FAILURE.
                String path = new File(outputRoot, binaryFile.getName()).getAbsolutePath();
                if (!finishedFile.decodedFileExists(path)) {
                    success = false;
                }
            } else if (finishedFile.hasExtraContent(ContentType.MESSAGE)) {

                // No output file, but this worked
            } else if (singlePartContent) {

                // For single-part content a MESSAGE is always set, chosen in order: a no-body note
                // when headers exist, else the recorded error, else a generic text; success stays
                // true in all three cases.
                if (finishedFile.hasExtraContent(ContentType.HEADERS)) {

                    // Headers only: record that the article had no body
                    finishedFile.setExtraContent(ContentType.MESSAGE, "Article had no body.");
                } else if (finishedFile.getError() != null) {

                    finishedFile.setExtraContent(ContentType.MESSAGE, finishedFile.getError());
                } else {

                    finishedFile.setExtraContent(ContentType.MESSAGE,
                                                 "Article retrieval error - unspecified error!");
                }
            } else {
                success = false;
            }
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null result of decodeBinaryFile, yields
            // FAILURE rather than EXCEPTION; this catch must precede the general Exception catch
            // or Java will not compile it.
            success = false;
        } catch (Exception e) {
            // Any other exception ends the activity with EXCEPTION and its message, and the return
            // skips the final completion.
            complete(ActivityCompletionState.EXCEPTION, e.getMessage());
            return;
        }

        // finishedFile is appended with no separator; when it is null the message ends in "null".
        complete(success ? ActivityCompletionState.SUCCESS : ActivityCompletionState.FAILURE,
                 "Finished decoding" + finishedFile);
    }

    public ActivityType getType() {
        return ActivityType.FILE_DECODE;
    }

    public ExecutorType getExecutorType() {
        return ExecutorType.File;
    }

    public FileDownloadFile getFinishedFile() {
        return finishedFile;
    }

    /**
     * Sets the result and completes directly with a null message, without using any executor.
     */
    public void setCompleteForTest(boolean successful, FileDownloadFile finishedFile) {
        this.finishedFile = finishedFile;
        complete(successful ? ActivityCompletionState.SUCCESS : ActivityCompletionState.FAILURE, null);
    }
}
