package com.valtanix.browser.content.binary;

import com.valtanix.common.ApplicationRuntimeException;

/**
 * The binary does not contain enough recovery slices to be able to restore the original data
 */
public class InsufficientRecoverySlicesException extends ApplicationRuntimeException {

	/**
	 * Constructor.
	 * 
	 * @param message The message describing this Exception
	 */
	public InsufficientRecoverySlicesException(String message) {
		// Only a message is kept; no cause or slice counts are stored.
		super(message);
	}
}
