/*
 * Event raised by saveSubscriptionFolder after the folder is merged, carrying the folder.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.EventSource;

public class SubscriptionFolderAddedEvent extends SubscriptionFolderEvent
{
	public SubscriptionFolderAddedEvent(final EventSource source, SubscriptionFolder folder) 
	{
		super(source, folder);
	}
}
