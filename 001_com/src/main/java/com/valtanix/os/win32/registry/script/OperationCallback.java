package com.valtanix.os.win32.registry.script;

/**
 * The {@link OperationCallback} interface needs to be implemented
 * by any callback object which must be notified of the progress
 * of a {@link RegistryScript}.
 */
public interface OperationCallback {

	/**
	 * Triggered when an operation has completed.
	 */
	void operationWasPerformed();
}
