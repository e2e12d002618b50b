/*
 * Base class for events about one SubscriptionFolder. It keeps the folder alongside the event
 * source, and subclasses differ only by type.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public abstract class SubscriptionFolderEvent extends Event 
{
	private final SubscriptionFolder folder;
	
	public SubscriptionFolderEvent(EventSource source, SubscriptionFolder folder)
	{
		super(source);
		this.folder = folder;
	}
	
	public SubscriptionFolder getFolder()
	{
		return folder;
	}
}
