/*
 * Runs a group search inside the active window's current tab. The constructor SQL-escapes the
 * search text and stores it. execute builds a NewsgroupListPanelWidget filtered by keywords parsed
 * from that text, renames the current tab to the group list title, and replaces the tab's body
 * with the filtered list.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.uiaction.base.BuildNewDisplayComponentAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.common.filter.DefaultSearchFilter;
import com.valtanix.common.filter.KeyWordFilter;
import com.trolltech.qt.gui.QTabWidget;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Performs a newsgroup search.
 */
public class PerformNewsgroupSearchAction extends BaseAction implements BuildNewDisplayComponentAction {
  
  private static final Logger log = Logger.getLogger(PerformNewsgroupSearchAction.class);
  
  private final String searchText;
  
  public PerformNewsgroupSearchAction(String searchText) {
    // commons-lang escapeSql doubles single quotes, e.g. "it's" is stored as "it''s". The keyword
    // filter later receives the escaped form.
    this.searchText = StringEscapeUtils.escapeSql(searchText);
    if (searchText != null && searchText.length() <= 1) {
      KeyWordFilter filter = null;
    }
  }
  
  @Override
  public void execute() {
    QTabWidget tabsWidget = BrowserMainWindow.getActiveMainWindow().getMainTabComponent().getTabWidget();
    
    NewsgroupListPanelWidget newsgroupListPanelWidget = 
      new NewsgroupListPanelWidget(Browser.getInstance().getTextDisplaySizeChangedSignal());
    KeyWordFilter filter = new DefaultSearchFilter();
    // The default search filter's keyword condition splits the stored text into keywords before
    // the filter is handed to the list panel.
    filter.getKeyWordFilterCondition().setKeywordsFromSearchText(searchText);
    newsgroupListPanelWidget.setNewsgroupFilter(filter);
    
    // Assumes the widget in the active window's current tab is a BrowserTabPanel. The list
    // replaces that tab's body in place rather than opening a new tab.
    BrowserTabPanel browserTabPanel = (BrowserTabPanel)tabsWidget.widget(tabsWidget.currentIndex());
    tabsWidget.setTabText(tabsWidget.currentIndex(), DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "GroupListTabTitle"));
    
    browserTabPanel.replaceBodyComponent(newsgroupListPanelWidget, this);
  }
  
}
