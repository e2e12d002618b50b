/*
 * Unchecked exception thrown by Preconditions when an argument check fails.
 */
package com.valtanix.common;

public class PreconditionNotMetException extends RuntimeException {

	/**
	 * Supplies a generic message so this constructor never leaves the message empty.
	 */
	public PreconditionNotMetException() {
		this("A precondition was not met");
	}


	public PreconditionNotMetException(Throwable cause) {
		super(cause);
	}

	public PreconditionNotMetException(String message) {
		super(message);
	}

	public PreconditionNotMetException(String message, Throwable cause) {
		super(message, cause);
	}

}
