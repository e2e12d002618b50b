package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.trolltech.qt.gui.QTabWidget;

/**
 * An {@link OpenManyTabAction} which switches focus to an existing tab with the same title
 * instead of opening another one.
 */
public abstract class OpenSingleTabAction extends OpenManyTabAction
{
	public OpenSingleTabAction(BrowserMainWindow mainWindow)
	{
		
		super(mainWindow);
	}

	/**
	 * An existing tab is focused directly and the method returns, so the follow-up action, hook
	 * and action processor do not run in that case.
	 */
	@Override
	public void execute() 
	{
		MainApplicationTabComponent mainTabComponent = mainWindow.getMainTabComponent();
		QTabWidget tabWidget = mainTabComponent.getTabWidget();
		
		for (int i = 0; i < tabWidget.count(); i ++)
		{	
			if (tabWidget.tabText(i).equals(getTabTitle()))
			{
				tabWidget.setCurrentIndex(i);
				return;	
			}
		}
		super.execute();
	}
}
