package com.valtanix.browser.content.binary;

import com.valtanix.common.ApplicationRuntimeException;

/**
 * Indicates that the PAR2 file could not be used to recover a corrupt or missing source
 */
public class RecoveryFailedException extends ApplicationRuntimeException {

	public RecoveryFailedException(String message) {
		super(message);
	}
	
	/**
	 * Use this form when wrapping a lower-level failure so its cause is preserved.
	 */
	public RecoveryFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
