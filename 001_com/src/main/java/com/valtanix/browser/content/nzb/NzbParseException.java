package com.valtanix.browser.content.nzb;

/**
 * Thrown when NZB text is not well-formed XML or names no files.
 */
public class NzbParseException extends Exception {

    public NzbParseException(String message) {
        super(message);
    }

    public NzbParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
