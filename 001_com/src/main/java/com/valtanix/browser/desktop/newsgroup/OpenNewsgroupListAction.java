/*
 * Supplies the group list tab to the OpenSingleTabAction base class. It provides a
 * NewsgroupListPanelWidget as contents and a localized title, and sets the new tab's default
 * search to newsgroup search. The base class decides when each of these methods is called.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.search.SearchType;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.tabs.OpenSingleTabAction;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

/**
 * Opens the group list tab.
 */
public class OpenNewsgroupListAction extends OpenSingleTabAction {
  
  public OpenNewsgroupListAction(BrowserMainWindow mainWindow) {
    super(mainWindow);
    
    setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "groupList"));
  }

  @Override
  protected DisplayComponent getTabContents() {
    return new NewsgroupListPanelWidget(Browser.getInstance().getTextDisplaySizeChangedSignal());
  }
  
  @Override
  protected String getTabTitle() {
    // The tab title comes from the global bundle, while the menu label set in the constructor
    // comes from the newsgroup bundle.
    return DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "GroupListTabTitle");
  }

  @Override
  protected void doAfterTabIsAdded(int tabIndex) {
    // mainWindow is the window passed to the base class constructor. The widget at the new index
    // is assumed to be a BrowserTabPanel.
    BrowserTabPanel browserTabPanel = (BrowserTabPanel)mainWindow.getMainTabComponent().getTabWidget().widget(tabIndex);
    browserTabPanel.setDefaultSearch(SearchType.NEWSGROUP);
  }
  
}
