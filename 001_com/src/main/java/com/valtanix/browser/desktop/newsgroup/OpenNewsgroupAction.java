/*
 * Opens one newsgroup's thread view in a new tab of the given main window. execute shows the
 * loading indicator at once, then queues the work on the GUI thread. There, an anonymous
 * OpenManyTabAction supplies the tab contents and title, and sets the new tab's default search to
 * results once the tab is added. The indicator is hidden in the finally block, so it goes away
 * whether tab creation succeeds or an exception is logged.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.search.SearchType;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.tabs.OpenManyTabAction;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.nntp.model.NewsgroupInfo;

import org.apache.log4j.Logger;

public class OpenNewsgroupAction extends BaseAction {
  
  private static final Logger log = Logger.getLogger(OpenNewsgroupAction.class);
  
  private final BrowserMainWindow mainWindow;
  private final String newsgroupName;
  
  public OpenNewsgroupAction(BrowserMainWindow mainWindow, String newsgroupName) {
    this.mainWindow = mainWindow;
    this.newsgroupName = newsgroupName;
    
    setIconImage(getClass().getResource("/icons/icon_groups_16x16.png"));
    // The localized label is formatted with the group name, so each menu entry names its own
    // group.
    setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "openNewsgroup", newsgroupName));
  }
  
  @Override
  public void execute() {
    mainWindow.showLoadingIndicator();
    
    ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
      public void run() {
        try {
          OpenManyTabAction openManyTabAction = new OpenManyTabAction(mainWindow) {
            @Override
            protected DisplayComponent getTabContents() {
              return new ContentThreadPanelWidget(new NewsgroupInfo(newsgroupName), 
                  Browser.getInstance().getTextDisplaySizeChangedSignal());
            }
            @Override
            protected String getTabTitle() {
              return newsgroupName;
            }
            @Override
            protected void doAfterTabIsAdded(int tabIndex) {
              // Assumes the widget at the new tab's index is a BrowserTabPanel.
              BrowserTabPanel browserTabPanel = (BrowserTabPanel)mainWindow.getMainTabComponent().getTabWidget().widget(tabIndex);
              browserTabPanel.setDefaultSearch(SearchType.RESULTS);
            }
          };
          
          openManyTabAction.execute();
          
        } catch (Exception e) {
          log.error("", e);
        } finally {
          mainWindow.hideLoadingIndicator();
        }
      }
    });
  }
}
