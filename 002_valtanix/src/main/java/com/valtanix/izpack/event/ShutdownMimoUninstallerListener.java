/*
 * Before the uninstaller deletes files, checks for a running Mimo and prompts with fixed English
 * text to shut it down. Declining ends the uninstaller, because MimoSentinel calls System.exit.
 */
package com.valtanix.izpack.event;

import com.izforge.izpack.event.SimpleUninstallerListener;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.valtanix.izpack.MimoSentinel;

import java.util.List;

public class ShutdownMimoUninstallerListener extends SimpleUninstallerListener {

	@Override
	public void beforeDeletion(@SuppressWarnings("rawtypes") List files, AbstractUIProgressHandler handler) throws Exception {
		String promptTitle = "Kill Mimo?...";
		String promptQuestion = "Unable to proceed while Mimo is running.  " +
				"Would you like to kill any running Mimo instances?";
		
		MimoSentinel.promptUserIfMimoIsRunning(promptTitle, promptQuestion, handler);
	}	
}
