/*
 * Unchecked exception for failures while handling RAR archives; each of its four constructors
 * passes message and cause straight to the application runtime exception base.
 */
package com.valtanix.browser.content.archive;

import com.valtanix.common.ApplicationRuntimeException;

public class RarException extends ApplicationRuntimeException {
    public RarException() {
        super();
    }

    public RarException(String message) {
        super(message);
    }

    public RarException(String message, Throwable cause) {
        super(message, cause);
    }

    public RarException(Throwable cause) {
        super(cause);
    }
}
