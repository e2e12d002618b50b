/*
 * Opens a newsgroup in a fresh BrowserMainWindow with a single tab holding its thread view. The
 * new window is shown first and then placed 5 pixels right of and below the browser's main window,
 * e.g. a main window at (100, 80) puts the new one at (105, 85).
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.nntp.model.NewsgroupInfo;
import com.trolltech.qt.core.QPoint;

public class OpenNewsgroupInNewWindowAction extends BaseAction {
  
  private String newsgroupName;
  
  public OpenNewsgroupInNewWindowAction(String newsgroupName) {
    this.newsgroupName = newsgroupName;
  }
  
  @Override
  public void execute() {
    BrowserMainWindow newMainWindow = new BrowserMainWindow(false);
    
    newMainWindow.getMainTabComponent().addNewTab(
        new ContentThreadPanelWidget(new NewsgroupInfo(newsgroupName), 
            Browser.getInstance().getTextDisplaySizeChangedSignal()), 
        newsgroupName);
    
    newMainWindow.show();
    QPoint originalPos = Browser.getInstance().getMainWindow().pos();
    
    newMainWindow.move(new QPoint(originalPos.x() + 5, originalPos.y() + 5));
  }
}
