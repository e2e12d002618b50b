package com.valtanix.common;

/**
 * Use this exception for cases on when inner states of the application are impossible.
 * For example - if you expect a {@code Map} to contain a key, but have received a {@code null}
 * value when you attempt to retrieve a value from it, throw this exception instead of a 
 * {@code NullPointerException} (for good form).
 * @see ApplicationRuntimeException
 */
public class InvalidStateException extends RuntimeException {

	public InvalidStateException() {
	}

	public InvalidStateException(String message) {
		super(message);
	}

	public InvalidStateException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidStateException(Throwable cause) {
		super(cause);
	}
}
