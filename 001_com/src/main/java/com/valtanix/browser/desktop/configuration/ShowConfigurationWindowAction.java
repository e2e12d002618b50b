/*
 * Opens the configuration window at a chosen section, or brings an already existing window to the
 * front.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.util.WidgetUtils;

public class ShowConfigurationWindowAction extends BaseAction {
	protected final BrowserMainWindow mainWindow;
	private final SectionIdentifier section;

	public ShowConfigurationWindowAction(BrowserMainWindow mainWindow, SectionIdentifier section) {
		this.mainWindow = mainWindow;
		this.section = section;
	}

	public void execute() {
		// A new window is created, initialized and centered against the main window only when
		// Browser reports none.
		if (Browser.getInstance().getConfigWindow() == null) {
			ConfigurationWindow configWindow = new ConfigurationWindow();
			configWindow.init();
			WidgetUtils.centerWindowAgainstMainWindow(configWindow, this.mainWindow);
			configWindow.showSection(this.section);
		} else {
			// An existing window is only activated; it does not switch to this action's section.
			Browser.getInstance().getConfigWindow().activateWindow();
		}
	}
}
