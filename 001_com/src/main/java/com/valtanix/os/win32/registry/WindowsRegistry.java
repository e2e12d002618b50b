package com.valtanix.os.win32.registry;

import com.valtanix.utils.ProcessUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class allows for queries, insertion into registry, adding registy entries and registry removals
 * on a Windows WinReg-based operating system.
 */
public class WindowsRegistry {
	private static final String REGISTRY_EXE = "reg.exe";	

	
	private WindowsRegistry(){
		//can *not* be instantiated
	}
	

	/**
	 * Execute an {@link AddOperation}s, {@link DeleteOperation}s, {@link QueryOperation}s, using the {@link System#out}
	 * and {@link System#err} {@link PrintStream}s respectively.
	 * @param operation the {@link RegistryOperation} to perform.
	 * @return {@link List} of {@link String} values resulting from the query.  If no values were returned from the operation the {@link List} may be empty.
	 * @throws InterruptedException
	 * @throws RegistryOperationException 
	 */
	public static List<String> performOperation(RegistryOperation operation) throws RegistryOperationException, InterruptedException{
		return performOperation(System.out, System.err, operation);
	}
	
	/**
	 * Execute an {@link AddOperation}s, {@link DeleteOperation}s, {@link QueryOperation}s.
	 * The out and err {@link PrintStream}s specify the destinations for standard and error output.
	 * @param operation the {@link RegistryOperation} to perform.
	 * @return {@link List} of {@link String} values resulting from the query.  If no values were returned from the operation the {@link List} may be empty.
	 * @throws InterruptedException
	 * @throws RegistryOperationException 
	 * @see java.lang.Process
	 * @see java.lang.ProcessBuilder
	 */
	public static List<String> performOperation(PrintStream out, PrintStream err, RegistryOperation operation) throws RegistryOperationException, InterruptedException{
		List<String> cmdArgs = new ArrayList<String>();
		// reg.exe must come first, because the operation appends its subcommand and switches after
		// it.
		cmdArgs.add(REGISTRY_EXE);
		operation.toProcessBuilderCommand(cmdArgs);
		// Results are copied into a new ArrayList that belongs to the caller.
		List<String> results = new ArrayList<String>();
		try{
			results.addAll(ProcessUtils.spawnProcessForCommand(cmdArgs, out, err));
		}catch(IOException ex){
			// The IOException is wrapped with its message kept, while InterruptedException passes
			// through unwrapped.
			throw new RegistryOperationException(ex.getMessage(), ex);
		}
		return results;
	}
	
}
