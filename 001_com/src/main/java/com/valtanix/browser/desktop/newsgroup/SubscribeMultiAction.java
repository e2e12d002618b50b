/*
 * Subscribes to several newsgroups at once: the names go to AggregateAction, and createAction
 * turns each name into a SubscribeAction, with a plural label and the same icon as the single
 * action.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.browser.desktop.uiaction.base.AggregateAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

import java.util.Collection;

public class SubscribeMultiAction extends AggregateAction<String> {

  public SubscribeMultiAction(Collection<String> items) {
    super(items);
    setIconImage(getClass().getResource("/icons/icon_subscribetogroup_wordbubbleplussign_16x16.png"));
    setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "subscribeToNewsgroups"));
  }//end of constructor

  @Override
  public Action createAction(String newsgroupName) {
    return new SubscribeAction(newsgroupName);
  }//end of method createAction
}//end of class SubscribeMultiAction
