/*
 * RarException subtype for a missing next file, so callers can catch that case apart from other
 * archive failures.
 */
package com.valtanix.browser.content.archive;

public class RarNextFileMissingException extends RarException {
    public RarNextFileMissingException(String message) {
        super(message);
    }

    public RarNextFileMissingException() {
    }

    public RarNextFileMissingException(String message, Throwable cause) {
        super(message, cause);
    }

    public RarNextFileMissingException(Throwable cause) {
        super(cause);
    }
}
