package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.util.ThreadUtils;

import org.apache.log4j.Logger;

/**
 * Class used to load the console in its own dialog.
 */
public class StartWorkEngineConsoleAction extends BaseAction {
	private static final Logger log = Logger.getLogger(StartWorkEngineConsoleAction.class);

	/**
	 * Qt widgets must be created on the GUI thread, so the dialog is built there later, whatever
	 * thread calls execute. Each call opens a new dialog.
	 */
	@Override
	public void execute() {
		// When this method is called, create a dialog to be displayed by the
		// Qt GUI thread
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				WorkEngineDialog workEngineDialog = new WorkEngineDialog();
				workEngineDialog.show();
			}
		});
	}

}
