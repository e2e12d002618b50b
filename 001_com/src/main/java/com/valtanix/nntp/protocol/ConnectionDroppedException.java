/*
 * Unchecked exception that BasicConnection throws when writing to the socket fails, wrapping the
 * IOException; each constructor only passes its arguments to the base class.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.ApplicationRuntimeException;

public class ConnectionDroppedException extends ApplicationRuntimeException {

	private static final long serialVersionUID = 1L;

	public ConnectionDroppedException() {
		super();
	}

	public ConnectionDroppedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionDroppedException(String message) {
		super(message);
	}

	public ConnectionDroppedException(Throwable cause) {
		super(cause);
	}


}
