package com.valtanix.os.win32.registry.script;

/**
 * The {@link RegistryScriptException} class represents the
 * base class for any kind of (unexpected) exception which
 * is thrown by {@link RegistryScript RegistryScripts}.
 */
public class RegistryScriptException extends Exception {

	/**
	 * @see Exception#Exception()
	 */
	public RegistryScriptException() {

		super();
	}

	/**
	 * @see Exception#Exception(Throwable)
	 */
	public RegistryScriptException(Throwable cause) {

		super(cause);
	}

	/**
	 * @see Exception#Exception(String)
	 */
	public RegistryScriptException(String string) {

		super(string);
	}

	/**
	 * @see Exception#Exception(String, Throwable)
	 */
	public RegistryScriptException(String message, Throwable cause) {

		// performOperations uses this constructor to carry the message and cause of a failed
		// RegistryOperationException.
		super(message, cause);
	}

}
