package com.valtanix.os.win32.registry.script;

import java.io.PrintStream;

/**
 * A {@link RegistryScript} is a way to handle more specific
 * registry tasks, such as registering or a COM server or 
 * application.
 * 
 * A {@link RegistryScript} instance can be applied to the
 * (Windows) registry as many times as you want, given that
 * all previous applications of the script have been
 * reverted.
 */
public interface RegistryScript {

	/**
	 * Returns a title for this {@link RegistryScript}.
	 * 
	 * @return The title for this {@link RegistryScript}.
	 */
	String getTitle();

	/**
	 * Returns the expected amount of operations which will be
	 * performed.
	 * 
	 * @return The expected amount of operations which will be
	 * performed.
	 */
	int getExpectedOperationCount();

	/**
	 * Applies this script to the registry using default
	 * values for the output and error streams and no operation
	 * callback.
	 * 
	 * @throws RegistryScriptException In case any kind of problem
	 * occurs during the operation of the script.
	 */
	void applyScriptToRegistry() throws RegistryScriptException;

	/**
	 * Applies this script to the registry using the given
	 * output and error streams and no operation callback.
	 * 
	 * @param out The output stream in which you can write success confirmations and other
	 * kind of general status information.
	 * @param err The error stream in which you can write unexpected errors and warnings.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	void applyScriptToRegistry(PrintStream out, PrintStream err) throws RegistryScriptException;

	/**
	 * Applies this script to the registry using default values
	 * for the output and error streams.
	 * 
	 * @param callback A callback which can be used to determine whether an operation has
	 * been performed.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	void applyScriptToRegistry(OperationCallback callback) throws RegistryScriptException;

	/**
	 * Applies this script to the registry.
	 * 
	 * @param callback A callback which can be used to determine whether an operation has
	 * been performed.
	 * @param out The output stream in which you can write success confirmations and other
	 * kind of general status information.
	 * @param err The error stream in which you can write unexpected errors and warnings.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	void applyScriptToRegistry(OperationCallback callback, PrintStream out, PrintStream err) throws RegistryScriptException;

	/**
	 * Reverts the effects of the script, by removing the added 
	 * registry keys and entries using the default output and
	 * error stream and no operation callback.
	 * 
	 * @throws RegistryScriptException In case any kind of problem occurs during 
	 * the operation of the script.
	 */
	void revertScriptFromRegistry() throws RegistryScriptException;

	/**
	 * Reverts the effects of the script, by removing the added
	 * registry keys and entries using the default output and
	 * error stream.
	 * 
	 * @param callback A callback which can be used to determine whether an operation has
	 * been performed.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	void revertScriptFromRegistry(OperationCallback callback) throws RegistryScriptException;

	/**
	 * Reverts the effects of the script, by removing the added 
	 * registry keys and entries, but does not use an operation
	 * callback to trigger updates on.
	 * 
	 * @param out The output stream in which you can write success confirmations and other
	 * kind of general status information.
	 * @param err The error stream in which you can write unexpected errors and warnings.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	void revertScriptFromRegistry(PrintStream out, PrintStream err) throws RegistryScriptException;

	/**
	 * Reverts the effects of the script, by removing the added 
	 * registry keys and entries.
	 * 
	 * @param callback A callback which can be used to determine whether an operation has
	 * been performed.
	 * @param out The output stream in which you can write success confirmations and other
	 * kind of general status information.
	 * @param err The error stream in which you can write unexpected errors and warnings.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	void revertScriptFromRegistry(OperationCallback callback, PrintStream out, PrintStream err) throws RegistryScriptException;
}
