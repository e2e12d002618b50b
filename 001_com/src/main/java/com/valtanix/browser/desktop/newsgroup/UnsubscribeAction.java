/*
 * A single action that unsubscribes from the newsgroup named at construction. When executed, it
 * looks up that newsgroup's subscription by name through the newsgroup service and removes it.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.newsgroup.Subscription;

/**
 ** This class implements the business/presentation logic for unsubscribing
 ** from a single newsgroup.
 **
 *
 */
public class UnsubscribeAction extends BaseAction {

  /**
   * Only the name is stored; the Subscription object is resolved on each execute.
   */
  private final String newsgroupName;

  public UnsubscribeAction(String newsgroupName) {
    this.newsgroupName = newsgroupName;
    setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "unsubscribe"));
    // The icon is loaded from the classpath root as a resource URL.
    setIconImage(getClass().getResource("/icons/icon_unsubscribefromgroup_wordbubbleminussign_16x16.png"));
  }

  @Override
  public void execute() {
    NewsgroupService newsgroupService = CoreServicesProviderImpl.get().getNewsgroupService();
    // The lookup happens when the action runs, not when it is built, so it acts on whatever
    // subscription exists at that moment.
    Subscription targetSubscription = newsgroupService.findSubscription(newsgroupName);
    newsgroupService.unsubscribe(targetSubscription);
  } // EOF execute

} // EOF UnsubscribeAction
