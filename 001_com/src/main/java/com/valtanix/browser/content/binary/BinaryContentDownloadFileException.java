/*
 * Unchecked exception for file errors while downloading binary content, built from a message and,
 * optionally, the exception that caused it.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.common.ApplicationRuntimeException;

public class BinaryContentDownloadFileException extends ApplicationRuntimeException {
    public BinaryContentDownloadFileException(String errorMessage) {
        super(errorMessage);
    }

    public BinaryContentDownloadFileException(String errorMessage, Exception cause) {
        super(errorMessage, cause);
    }
}
