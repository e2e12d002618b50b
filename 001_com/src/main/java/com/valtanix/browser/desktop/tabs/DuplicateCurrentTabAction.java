/*
 * Opens a new tab that copies the current tab's navigation. Each history action that supports
 * cloning is copied into a new panel that has no body yet. The panel is inserted just before the
 * placeholder tab, and then the history entry matching the source's position is replayed to load
 * its content.
 */
package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DuplicateCurrentTabAction extends BaseAction {
    
	private final BrowserMainWindow mainWindow;
	
	private static final Logger log = Logger.getLogger(DuplicateCurrentTabAction.class);
	
	public DuplicateCurrentTabAction(BrowserMainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void execute() {
		
		QTabWidget tabComponent = mainWindow.getMainTabComponent().getTabWidget();
		
		// create a new tab
		BrowserTabPanel tabPanel = new BrowserTabPanel(null, true);
		
		// populate the histories to replicate the current tab
		QWidget currentWidget = tabComponent.widget(tabComponent.currentIndex());
		int sourceHistoryIndex = 0;
		if (currentWidget instanceof BrowserTabPanel) {
			
			BrowserTabPanel currentTabPanel = (BrowserTabPanel) currentWidget;
			
			tabPanel.setCurrentTabActionHistoryPosition(0);
			
			List<Action> actionClones = new ArrayList<Action>();
			
			int sourcePosition = currentTabPanel.getCurrentTabActionHistoryPosition();
			// Counts uncloneable entries before the source position so the target index can shift
			// to match. With history [A,B,C] at position 2 and B uncloneable, the clones are [A,C]
			// and the target becomes 1, which is C.
			int droppedBeforePosition = 0;
			int historyIndex = 0;
			for (Action action : currentTabPanel.getTabActionHistory()) {
				try {
					actionClones.add(action.clone());	
				} catch (CloneNotSupportedException e) {
					log.error("clone not supported for action " + action.getClass());
					if (historyIndex < sourcePosition) {
						droppedBeforePosition++;
					}
				}
				historyIndex++;
			}
			
			tabPanel.setTabActionHistory(actionClones);
			
			sourceHistoryIndex = sourcePosition - droppedBeforePosition;
			
		}
		
		mainWindow.getMainTabComponent().getTabWidget().newTabAtPositionWithName(tabPanel, tabComponent.count() - 1, DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "NewTabDefaultTitle"));
		
        // go to the same history position as the current tab
		tabPanel.goToBrowserHistoryIndex(sourceHistoryIndex, true);

		// The nav bar exists because the panel was built with showNavBar true.
		tabPanel.browserNavBar.getSearchBar().setFocusOnSearchBox();	
		
	}
	
}
