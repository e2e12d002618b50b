/*
 * Checked exception for failed registry operations. WindowsRegistry wraps a process IOException in
 * it, keeping the message and cause.
 */
package com.valtanix.os.win32.registry;

public class RegistryOperationException extends Exception {

	public RegistryOperationException() {
		super();
	}


	public RegistryOperationException(Throwable cause) {
		super(cause);
	}


	public RegistryOperationException(String message) {
		super(message);
	}


	public RegistryOperationException(String message, Throwable cause) {
		super(message, cause);
	}

}
