/*
 * Event raised by addSubscription after the subscription is stored, carrying that subscription.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.EventSource;

public class SubscribeEvent extends SubscriptionEvent {
	public SubscribeEvent(final EventSource source, final Subscription subscription) {
		super(source, subscription);
	}
}
