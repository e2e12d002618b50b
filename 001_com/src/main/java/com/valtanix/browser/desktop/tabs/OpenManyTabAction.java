/*
 * Opens a tab for a subclass-supplied title and content, or brings forward a tab that already has
 * that title. The constructor binds the action to a main window. execute matches tabs by exact
 * title text in that window's tab widget. When nothing matches, a tab still showing the localized
 * default new-tab title is reused before a fresh tab is added. Once the tab is current, the
 * follow-up action, the doAfterTabIsAdded hook and the action processor run in that order.
 */
package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.ActionProcessor;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QTabWidget;

import org.apache.log4j.Logger;

/**
 * An {@link BaseAction} which creates (or switches focus to) a tab which contains the specified
 * content panel.
 */
public abstract class OpenManyTabAction extends BaseAction {

	private static final Logger log = Logger.getLogger(OpenManyTabAction.class);
	
	protected BrowserMainWindow mainWindow;
	protected ActionProcessor actionProcessor;

	public OpenManyTabAction(BrowserMainWindow mainWindow)
	{
		
		// A null argument falls back to the active main window; if that is also null the action
		// cannot be built and an IllegalStateException is thrown.
		this.mainWindow = mainWindow == null ? BrowserMainWindow.getActiveMainWindow() : mainWindow;
		if (this.mainWindow == null)
		{
			log.error("mainWindow == null in constructor!");
			throw new IllegalStateException("Ensure that the main window has been initialized prior to adding actions that reference it");
		}
	}

	public void execute() {

		MainApplicationTabComponent mainTabComponent = mainWindow.getMainTabComponent();
		final QTabWidget tabWidget = mainTabComponent.getTabWidget();
		int foundIndex = -1;

		String tabTitle = getTabTitle();
			
		// Linear scan where the first exact title match wins, so duplicate titles resolve to the
		// lowest index.
		for (int i = 0; i < tabWidget.count(); i++) {
			if (tabWidget.tabText(i).equals(tabTitle)) {
				foundIndex = i;
				break;
			}
		}
		
		// A tab with this title already exists
		if (foundIndex != -1) {
			mainWindow.getMainTabComponent().switchToTab(tabTitle);
			return;
		}
		
		String newTabTitle = DisplayMessageService.getString(
			DisplayMessageService.Bundle.GLOBAL, "NewTabDefaultTitle"
		);
		
		// foundIndex is still -1 here, so this second scan only looks for a placeholder tab
		// carrying the default title.
		for (int i = 0; i < tabWidget.count(); i++) 
		{	
			if (tabWidget.tabText(i).equals(newTabTitle)) {
				foundIndex = i;
				break;
			}
		}
		
		// Create a new tab, or reuse an empty default tab
		if (foundIndex == -1) 
		{
			foundIndex = mainTabComponent.addNewTab(getTabContents(), tabTitle);
		}
		else
		{
			tabWidget.setTabText(foundIndex, getTabTitle());
			((BrowserTabPanel)mainWindow.getMainTabComponent()
				.getTabWidget().widget(foundIndex))
				.replaceBodyComponent(
					getTabContents(), this
				)
			;
		}
		
		// foundIndex now holds either the reused placeholder's index or the index returned by
		// addNewTab.
		tabWidget.setCurrentIndex(foundIndex);
		if (getFollowupAction() != null)
			getFollowupAction().execute();

		doAfterTabIsAdded(foundIndex);
		
		if (actionProcessor != null)
			actionProcessor.processAction(this);
	}

	protected abstract String getTabTitle();
	
	protected abstract DisplayComponent getTabContents();
	
	/**
	 * Hook for subclasses, given the index of the tab just filled; the default does nothing.
	 */
	protected void doAfterTabIsAdded(int foundIndex)
	{
		
	}
}
