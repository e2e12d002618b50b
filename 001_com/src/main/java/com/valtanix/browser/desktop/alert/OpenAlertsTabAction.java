/*
 * Opens a single tab whose contents are a new alert list panel and whose title comes from the
 * global message bundle.
 */
package com.valtanix.browser.desktop.alert;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.tabs.OpenSingleTabAction;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

public class OpenAlertsTabAction extends OpenSingleTabAction {
	/**
	 * Looked up once when the class loads, so every tab opened by this action shares this one
	 * title string.
	 */
	private static final String TAB_TITLE = DisplayMessageService.getString(
			DisplayMessageService.Bundle.GLOBAL, "AlertListTabTitle");

	public OpenAlertsTabAction(BrowserMainWindow window) {
		super(window);
	}

	@Override
	public DisplayComponent getTabContents() {
		return new AlertListPanelWidget();
	}

	@Override
	public String getTabTitle() {
		return TAB_TITLE;
	}

}
