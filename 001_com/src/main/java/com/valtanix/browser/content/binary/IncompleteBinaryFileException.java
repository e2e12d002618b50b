package com.valtanix.browser.content.binary;

import com.valtanix.common.ApplicationRuntimeException;

/**
 * Indicates that a binary file being assembled does not have all of it's parts
 */
public class IncompleteBinaryFileException extends ApplicationRuntimeException {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = -5791695996525376500L;

	/**
	 * Creates a new IncompleteBinaryFileException.
	 * @param message
	 */
	public IncompleteBinaryFileException(String message) {
		// The message goes to the superclass and is the only detail this exception carries.
		super(message);
	}
}
