/*
 * Checked exception with the four usual constructors; message and cause are passed unchanged to
 * Exception.
 */
package com.valtanix.browser.startup;

public class BuildDateException extends Exception {

    public BuildDateException() {
    }

    public BuildDateException(String message) {
        super(message);
    }

    public BuildDateException(String message, Throwable cause) {
        super(message, cause);
    }

    public BuildDateException(Throwable cause) {
        super(cause);
    }

}
