/*
 * An aggregate action over a collection of newsgroup names: for each name, AggregateAction gets an
 * UnsubscribeAction from createAction. The constructor sets the icon, label and a description for
 * the combined menu entry.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.browser.desktop.uiaction.base.AggregateAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

import java.util.Collection;

/**
 ** This class implements the business/presentation logic for unsubscribing
 ** from multiple newsgroups simultaneously.
 **
 *
 */
public class UnsubscribeMultiAction extends AggregateAction<String> {

  public UnsubscribeMultiAction(Collection<String> collection) {
    super(collection);
    setIconImage(getClass().getResource("/icons/icon_unsubscribefromgroup_wordbubbleminussign_16x16.png"));
    setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "unsubscribe"));
    setDescription(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "unsubscribeFromSelectedNewsgroups"));
  }

  @Override
  public Action createAction(String element) {
    // Each name becomes its own UnsubscribeAction, which resolves its subscription only when it
    // executes.
    return new UnsubscribeAction(element);
  } // EOF createAction

} // EOF UnsubscribeMultiAction
