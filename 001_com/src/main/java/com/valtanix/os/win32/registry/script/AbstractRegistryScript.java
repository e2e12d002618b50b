package com.valtanix.os.win32.registry.script;

import com.valtanix.os.win32.registry.RegistryOperation;
import com.valtanix.os.win32.registry.RegistryOperationException;
import com.valtanix.os.win32.registry.WindowsRegistry;

import java.io.PrintStream;
import java.util.List;

/**
 * The {@link AbstractRegistryScript} class defines the common elements of
 * all the registry scripts (implementations).
 */
public abstract class AbstractRegistryScript implements RegistryScript {

	/**
	 * Returns a title for this {@link RegistryScript} based on the simple
	 * name of the underlying class.
	 * 
	 * @return The title for this {@link RegistryScript}.
	 */
	public String getTitle() {
		// Uses the runtime class, so each subclass gets its own simple name, e.g.
		// "FileTypeAssociationScript", without overriding this method.
		return this.getClass().getSimpleName();
	}

	@Override
	public void applyScriptToRegistry() throws RegistryScriptException {
		// Routes through the two-stream overload, which passes a null callback. A subclass
		// overriding that overload also changes this path.
		this.applyScriptToRegistry(System.out, System.err);
	}

	/**
	 * Invokes the {@link RegistryScript#applyScriptToRegistry(OperationCallback, PrintStream, PrintStream)}
	 * method using the given output and error print stream and no operation callback.
	 * 
	 * @param out The output print stream.
	 * @param err The error print stream.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	public void applyScriptToRegistry(PrintStream out, PrintStream err) throws RegistryScriptException {
		this.applyScriptToRegistry(null, out, err);
	}

	/**
	 * Invokes the {@link RegistryScript#applyScriptToRegistry(OperationCallback, PrintStream, PrintStream)}
	 * method using default values for the output and error print stream.
	 * 
	 * @param callback A callback which can be used to determine whether an operation has
	 * been performed.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	public void applyScriptToRegistry(OperationCallback callback) throws RegistryScriptException {
		this.applyScriptToRegistry(callback, System.out, System.err);
	}

	@Override
	public void revertScriptFromRegistry() throws RegistryScriptException {
		this.revertScriptFromRegistry(System.out, System.err);
	}

	/**
	 * Invokes the {@link RegistryScript#revertScriptFromRegistry(OperationCallback, PrintStream, PrintStream)}
	 * method using default values for the output and error print stream.
	 * 
	 * @param callback A callback which can be used to determine whether an operation has
	 * been performed.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	public void revertScriptFromRegistry(OperationCallback callback) throws RegistryScriptException {
		this.revertScriptFromRegistry(callback, System.out, System.err);
	}

	/**
	 * Invokes the {@link RegistryScript#revertScriptFromRegistry(OperationCallback, PrintStream, PrintStream)}
	 * method using the given output and error print stream and no operation callback.
	 * 
	 * @param out The output print stream.
	 * @param err The error print stream.
	 * @throws RegistryScriptException In case any kind of problem occurs during the operation
	 * of the script.
	 */
	public void revertScriptFromRegistry(PrintStream out, PrintStream err) throws RegistryScriptException {
		this.revertScriptFromRegistry(null, out, err);
	}
	
	/**
	 * Performs the given registry operations one after another.
	 * 
	 * @param operations The registry operations to perform.
	 * @param operationCallback An optional callback notified after each operation.
	 * @param stdOut The output print stream.
	 * @param stdErr The error print stream.
	 * @throws RegistryScriptException If a registry operation fails.
	 */
	protected void performOperations(List<RegistryOperation> operations, OperationCallback operationCallback, PrintStream stdOut, PrintStream stdErr) 
	throws RegistryScriptException {
		
		// Operations run strictly in list order. The first RegistryOperationException stops the
		// loop, so later operations are skipped and earlier ones stay applied. The wrapped cause
		// is that exception's own cause, not the exception itself.
		try {
			
			// Perform the registry operations.
			for (RegistryOperation operation : operations) {
				// The callback fires only after this call returns, so the number of notifications
				// equals the number of completed operations.
				WindowsRegistry.performOperation(stdOut, stdErr, operation);

				// Trigger the callback for every completed operation.
				if (operationCallback != null)
					operationCallback.operationWasPerformed();
			}

		} catch (RegistryOperationException e) {
			
			// Forward the exception as a registry script exception.
			throw new RegistryScriptException(e.getMessage(), e.getCause());
		}
		catch (InterruptedException e) {
			
			// An interrupt ends the loop. The remaining operations are skipped, the interrupt flag
			// is restored, and the caller receives a registry script exception. This message goes
			// to System.out rather than stdOut.
			System.out.println(this.getClass().getSimpleName() + " has been " + "interrupted");
			Thread.currentThread().interrupt();
			throw new RegistryScriptException(this.getClass().getSimpleName() + " has been interrupted", e);
		}
	}
}
