/*
 * Adds nothing to FileDecodeActivityParameters; it passes all four values straight up, and
 * MimeDecodeActivity reads them through the base type.
 */
package com.valtanix.workengine.activity.filedownload;

import com.valtanix.browser.content.FileDownloadFile;

import java.io.File;

public class MimeDecodeActivityParameters extends FileDecodeActivityParameters {

    public MimeDecodeActivityParameters(long jobId, FileDownloadFile file, File outputFolder, boolean singlePart) {
        super(jobId, file, outputFolder, singlePart);
    }
}
