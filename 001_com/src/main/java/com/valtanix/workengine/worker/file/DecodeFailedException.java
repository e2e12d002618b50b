/*
 * Checked exception that decodeAttachment throws, wrapping the IOException or other failure as its
 * cause.
 */
package com.valtanix.workengine.worker.file;

public class DecodeFailedException extends Exception {

	public DecodeFailedException() {
		super();
	}

	public DecodeFailedException(String message) {
		super(message);
	}

	public DecodeFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public DecodeFailedException(Throwable cause) {
		super(cause);
	}

}
