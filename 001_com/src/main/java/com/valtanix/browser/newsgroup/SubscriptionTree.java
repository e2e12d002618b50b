/*
 * Holds the result of buildSubscriptionTree: the subscriptions outside any folder, kept sorted by
 * name, and a map from folder id to folder. get exposes both as one indexed sequence of children,
 * unorganized subscriptions first.
 */
package com.valtanix.browser.newsgroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubscriptionTree 
{
	private List<Subscription> unorganizedSubscriptions;
	private Map<Long, SubscriptionFolder> organizedSubscriptions;
	
	public List<Subscription> getUnorganizedSubscriptions() {
		return unorganizedSubscriptions;
	}
	
	public void setUnorganizedSubscriptions(
			final List<Subscription> unorganizedSubscriptions) {
		// Sorts the caller's list in place before keeping it, so the caller sees the new order
		// too. The list must not be null and every name must be set.
		Collections.sort(unorganizedSubscriptions);
		this.unorganizedSubscriptions = unorganizedSubscriptions;
	}
	
	public Map<Long, SubscriptionFolder> getOrganizedSubscriptions() {
		return organizedSubscriptions;
	}
	
	public void setOrganizedSubscriptions(
			final Map<Long, SubscriptionFolder> organizedSubscriptions) {
		this.organizedSubscriptions = organizedSubscriptions;
	}
	
	/**
	 * Simulate containment relationship: unorganized subscriptions first, then folders
	 */
	public Object get(final int index)
	{
		Object child = null;
		if (index < unorganizedSubscriptions.size())
		{
			child = unorganizedSubscriptions.get(index);
		}
		else
		{
			// The key list is rebuilt on each call in the map's iteration order, which for the
			// HashMap from buildSubscriptionTree is not sorted. The map includes nested folders as
			// well as top-level ones. Example: with 2 unorganized subscriptions, index 3 picks the
			// folder under the second key.
			final List<Long> keys = new ArrayList<Long>(organizedSubscriptions.keySet());
			child = organizedSubscriptions.get(keys.get(index - unorganizedSubscriptions.size()));
		}
		return child;
	}
}
