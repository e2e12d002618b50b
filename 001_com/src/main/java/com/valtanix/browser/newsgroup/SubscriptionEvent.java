/*
 * Base class for events that carry one Subscription alongside the event source. Subclasses add
 * only the type that tells subscribing apart from unsubscribing.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

/**
 * Base class for {@link Subscription} related events
 */
public abstract class SubscriptionEvent extends Event 
{
	private final Subscription subscription;

	public SubscriptionEvent(final EventSource source, final Subscription subscription) 
	{
		super(source);
		this.subscription = subscription;
	}

	public Subscription getSubscription()
	{
		return subscription;
	}
}
