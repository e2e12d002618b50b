package com.valtanix.common;

/**
 * Use this unchecked exception for any runtime errors that are not related to the
 * inner workings of the application (e.g. illegal arguments, unpredicted state)
 * @see InvalidStateException
 */
public class ApplicationRuntimeException extends RuntimeException {

	/**
	 * Keep this fixed so serialized instances stay readable by this class.
	 */
	private static final long serialVersionUID = 8194632981111677651L;

	public ApplicationRuntimeException() {
	}

	public ApplicationRuntimeException(String message) {
		super(message);
	}

	public ApplicationRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApplicationRuntimeException(Throwable cause) {
		super(cause);
	}
}
