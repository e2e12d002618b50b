/*
 * Event raised by removeSubscriptionFolder after the folder is deleted, carrying that folder.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.EventSource;

public class SubscriptionFolderRemovedEvent extends SubscriptionFolderEvent
{
	public SubscriptionFolderRemovedEvent(final EventSource source, SubscriptionFolder folder) 
	{
		super(source, folder);
	}
}
