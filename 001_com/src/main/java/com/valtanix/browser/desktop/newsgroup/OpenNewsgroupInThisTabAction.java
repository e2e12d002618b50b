/*
 * Opens a newsgroup in the current tab of the given window instead of a new one. It renames the
 * current tab to the group name and swaps that tab's body for a thread view of the group, passing
 * itself along to replaceBodyComponent.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.nntp.model.NewsgroupInfo;
import com.trolltech.qt.gui.QTabWidget;

public class OpenNewsgroupInThisTabAction extends BaseAction {
  
  private String newsgroupName;
  private BrowserMainWindow browserMainWindow;
  
  public OpenNewsgroupInThisTabAction(BrowserMainWindow browserMainWindow, String newsgroupName) {
    this.browserMainWindow = browserMainWindow;
    this.newsgroupName = newsgroupName;
  }
  
  @Override
  public void execute() {
    QTabWidget tabWidget = browserMainWindow.getMainTabComponent().getTabWidget();
    // Assumes the widget in the current tab is a BrowserTabPanel.
    BrowserTabPanel browserTabPanel = (BrowserTabPanel)tabWidget.widget(
        tabWidget.currentIndex());
    
    tabWidget.setTabText(tabWidget.currentIndex(), newsgroupName);
        
    browserTabPanel.replaceBodyComponent(new ContentThreadPanelWidget(new NewsgroupInfo(newsgroupName), 
        Browser.getInstance().getTextDisplaySizeChangedSignal()),
        this);
  }
}
