/*
 * Detects a running Mimo by looking up its RMI service in the registry on the default registry
 * port, and if it is found asks the user whether to shut it down. A yes calls shutdown remotely; a
 * no ends the whole JVM with status 0. A RemoteException or NotBoundException returns silently,
 * treated as Mimo not running.
 */
package com.valtanix.izpack;

import com.izforge.izpack.util.AbstractUIHandler;
import com.valtanix.rmi.MimoRMIService;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class MimoSentinel {

	public static void promptUserIfMimoIsRunning(String promptTitle,
			String promptQuestion, AbstractUIHandler promptHandler) {

		try {
			Registry registry = LocateRegistry.getRegistry(Registry.REGISTRY_PORT);
			if (registry != null) {
				MimoRMIService rmiService = (MimoRMIService) registry
						.lookup(MimoRMIService.REMOTE_REFERENCE_NAME);

				if (rmiService != null) {
					int answer = promptHandler.askQuestion(promptTitle,
							promptQuestion, AbstractUIHandler.CHOICES_YES_NO,
							AbstractUIHandler.ANSWER_YES);

					if (answer == AbstractUIHandler.ANSWER_YES) {
						rmiService.shutdown();
					} else {
						System.exit(0);
					}

				}
			}
		} catch (RemoteException | NotBoundException e) {
			// could not connect to a running instance of Mimo.  It should be okay to install...
		}
	}
}
