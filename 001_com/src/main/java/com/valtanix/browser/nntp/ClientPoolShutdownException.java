/*
 * Exception type for a shut-down client pool, with the four usual constructors: none, a message, a
 * message with a cause, and a cause alone.
 */
package com.valtanix.browser.nntp;

import com.valtanix.common.ApplicationRuntimeException;

public class ClientPoolShutdownException extends ApplicationRuntimeException {
    private static final long serialVersionUID = 1L;

    public ClientPoolShutdownException() {
        super();
    }

    public ClientPoolShutdownException(String message) {
        super(message);
    }

    public ClientPoolShutdownException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClientPoolShutdownException(Throwable cause) {
        super(cause);
    }

}
