package com.valtanix.os.win32.registry;

import java.util.List;

/**
 * All Windows Registry operations implement this interface.
 *
 */
public interface RegistryOperation {

	/**
	 * Append the command portion to the {@link List} argument.
	 * @param cmdList  the {@link java.util.List} of {@link java.lang.String}s objects used as arguments to a {@link java.lang.ProcessBuilder}.
	 */
	public void toProcessBuilderCommand(List<String> cmdList);
	
}
