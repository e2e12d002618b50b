/*
 * Announces, as a MimoEvent, that a newsgroup subscription was added. Its three constructors
 * differ only in what they pass to the base event.
 */
package com.valtanix.workengine.event.events.newsgroup;

import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.workengine.event.events.MimoEvent;

public class SubscriptionAddedEvent extends MimoEvent {

    private Subscription subscription;

    /**
     * Calls no base constructor explicitly, so the timestamp and name are whatever the base
     * event's no-argument constructor sets.
     */
    public SubscriptionAddedEvent(Subscription subscription) {
        this.subscription = subscription;
    }

    public SubscriptionAddedEvent(long timestamp, Subscription subscription) {
        super(timestamp);
        this.subscription = subscription;
    }

    public SubscriptionAddedEvent(long timestamp, String name, Subscription subscription) {
        super(timestamp, name);
        this.subscription = subscription;
    }

    public Subscription getSubscription() {
        return subscription;
    }
}
