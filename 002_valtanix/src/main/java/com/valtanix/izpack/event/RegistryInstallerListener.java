/*
 * After the packs are installed, runs each registry script stored in the install data under
 * Constants.REGISTRY_SCRIPTS. Each script gets its own progress action, titled with the script's
 * title and sized by its expected operation count. A callback advances the progress bar one step
 * per performed operation. If no list was stored, nothing runs.
 */
package com.valtanix.izpack.event;

import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.valtanix.izpack.Constants;
import com.valtanix.os.win32.registry.script.OperationCallback;
import com.valtanix.os.win32.registry.script.RegistryScript;

import java.util.List;

public class RegistryInstallerListener extends SimpleInstallerListener {

	@Override
	public void afterPacks(final AutomatedInstallData installData,
			final AbstractUIProgressHandler handler) throws Exception {
		@SuppressWarnings("unchecked")
		List<RegistryScript> scripts = (List<RegistryScript>) installData
				.getAttribute(Constants.REGISTRY_SCRIPTS);
		if (scripts != null) {
			for (final RegistryScript s : scripts) {
				System.out.println("Running registry script: " + s.getTitle());

				handler.startAction(s.getTitle(), s.getExpectedOperationCount());

				s.applyScriptToRegistry(new OperationCallback() {
					// A new callback is made per script, so step numbers restart at 0 for each
					// script: 0, 1, 2 and so on.
					int i = 0;

					@Override
					public void operationWasPerformed() {
						handler.nextStep(s.getTitle(), i++,
								s.getExpectedOperationCount());
					}
				});

				handler.stopAction();
			}
		}

	}

	@Override
	protected boolean informProgressBar() {
		return true;
	}
}
