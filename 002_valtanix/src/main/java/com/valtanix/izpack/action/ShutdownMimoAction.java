package com.valtanix.izpack.action;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.IzPanel;
import com.izforge.izpack.installer.PanelAction;
import com.izforge.izpack.installer.PanelActionConfiguration;
import com.izforge.izpack.util.AbstractUIHandler;
import com.valtanix.izpack.MimoSentinel;

import java.util.Iterator;

/**
 * ShutdownMimoAction asks the user whether to shut down a running instance of Mimo when invoked,
 * and exits the installer if the user declines.
 * 
 * This {@link PanelAction} interacts with an RMI-enabled instance of Mimo to issue a shutdown command.
 *
 * @see com.valtanix.rmi.MimoRMIService
 */
public class ShutdownMimoAction implements PanelAction {

	@Override
	public void initialize(PanelActionConfiguration configuration) {
	}

	@Override
	public void executeAction(AutomatedInstallData installData,
			AbstractUIHandler uiHandler) {

		// These English defaults stay in use when installData.panels is empty.
		String promptTitle = "Kill Mimo?...";
		String promptQuestion = "Unable to proceed while Mimo is running.  " +
				"Would you like to kill any running Mimo instances?";

		// Only the first panel is used to look up the translated prompt
		for (Iterator<IzPanel> iterator = installData.panels.iterator(); iterator.hasNext(); ) {
			IzPanel panel = iterator.next();
			// The lookups are keyed with this action's simple class name, not the panel's own
			// class.
			promptTitle = panel.getI18nStringForClass("shutdownMimoTitle", getClass().getSimpleName());
			promptQuestion = panel.getI18nStringForClass("shutdownMimoMessage", getClass().getSimpleName());

			break;
		}

		// If the user declines, this call ends the installer.
		MimoSentinel.promptUserIfMimoIsRunning(promptTitle, promptQuestion, uiHandler);
	}
}
