/*
 * Groups several newsgroup names into one action whose items are the given names. createAction
 * turns each name into an OpenNewsgroupAction for the same main window, so every group is opened
 * the way a single group is.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.browser.desktop.uiaction.base.AggregateAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

import java.util.Collection;

public class OpenNewsgroupMultiAction extends AggregateAction<String> {

  private final BrowserMainWindow mainWindow;
  
  public OpenNewsgroupMultiAction(
      BrowserMainWindow mainWindow, Collection<String> newsgroups) {
    super(newsgroups);
    
    this.mainWindow = mainWindow;
    
    setIconImage(getClass().getResource("/icons/icon_groups_16x16.png"));
    setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "openNewsgroups"));
    setDescription(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "openSelectedNewsgroups"));
  }
  
  /**
   * Called with one name from the aggregated collection. It returns a new action each time, each
   * bound to the window captured in the constructor.
   */
  public Action createAction(String name) {
    OpenNewsgroupAction action = new OpenNewsgroupAction(mainWindow, name);
    return action;
  }
}
