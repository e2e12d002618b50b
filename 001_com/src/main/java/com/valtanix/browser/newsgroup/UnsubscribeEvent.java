/*
 * Event raised by unsubscribe after the subscription is deleted, carrying that subscription.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.EventSource;

public class UnsubscribeEvent extends SubscriptionEvent 
{
	public UnsubscribeEvent(final EventSource source, final Subscription subscription) 
	{
		super(source, subscription);
	}
}
