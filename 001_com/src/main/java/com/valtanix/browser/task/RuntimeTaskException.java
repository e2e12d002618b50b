/*
 * Unchecked task exception whose constructors pass the message and cause straight to
 * ApplicationRuntimeException; the no-argument form passes neither.
 */
package com.valtanix.browser.task;

import com.valtanix.common.ApplicationRuntimeException;

public class RuntimeTaskException extends ApplicationRuntimeException {

	private static final long serialVersionUID=1631084025638325159L;

	public RuntimeTaskException() {
	}
	
	public RuntimeTaskException(String message, Throwable cause) {
		super(message, cause);
	}

	public RuntimeTaskException(String message) {
		super(message);
	}

	public RuntimeTaskException(Throwable cause) {
		super(cause);
	}

}
