/*
 * Checked exception that unrarBinaryContent throws, wrapping the interrupt or other failure as its
 * cause.
 */
package com.valtanix.workengine.worker.file;

public class UnrarFailedException extends Exception {

	public UnrarFailedException() {
		super();
	}

	public UnrarFailedException(String message) {
		super(message);
	}

	public UnrarFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnrarFailedException(Throwable cause) {
		super(cause);
	}
}
