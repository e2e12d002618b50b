/*
 * Announces, as a MimoEvent, that a newsgroup subscription was removed. It mirrors the added
 * event, with three constructors that differ only in what they pass to the base event.
 */
package com.valtanix.workengine.event.events.newsgroup;

import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.workengine.event.events.MimoEvent;

public class SubscriptionRemovedEvent extends MimoEvent {

    private Subscription subscription;

    /**
     * Calls no base constructor explicitly, so the timestamp and name come from whatever the base
     * event's no-argument constructor sets.
     */
    public SubscriptionRemovedEvent(Subscription subscription) {
        this.subscription = subscription;
    }

    public SubscriptionRemovedEvent(long timestamp, Subscription subscription) {
        super(timestamp);
        this.subscription = subscription;
    }

    public SubscriptionRemovedEvent(long timestamp, String name, Subscription subscription) {
        super(timestamp, name);
        this.subscription = subscription;
    }

    public Subscription getSubscription() {
        return subscription;
    }
}
