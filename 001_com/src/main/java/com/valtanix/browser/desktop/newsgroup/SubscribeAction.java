/*
 * Menu action that subscribes to one newsgroup by name. The constructor takes the label from the
 * newsgroup message bundle and the icon from a classpath resource. execute looks up an existing
 * subscription through the core NewsgroupService, creates one when none is found and passes it to
 * addSubscription.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.newsgroup.Subscription;

public class SubscribeAction extends BaseAction {
  private final String newsgroupName;

  public SubscribeAction(String newsgroupName) {
    this.newsgroupName = newsgroupName;
    this.setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "subscribeToNewsgroup"));
    this.setIconImage(getClass().getResource("/icons/icon_subscribetogroup_wordbubbleplussign_16x16.png"));
  }//end of constructor


  public void execute() {
    NewsgroupService newsgroupService = CoreServicesProviderImpl.get().getNewsgroupService();
    Subscription subscription = newsgroupService.findSubscription(this.newsgroupName);
    // addSubscription is called in both cases, including when the subscription already existed.
    if (subscription == null) {
      subscription = new Subscription(newsgroupName);
    }
    newsgroupService.addSubscription(subscription);
  }//end of method execute
}//end of class SubscribeAction
