/*
 * Event carrying a newsgroup name, passed to the common Event base along with the EventSource that
 * raised it.
 */
package com.valtanix.browser.newsgroup.trend;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class NewsgroupSampledEvent extends Event
{
	private final String newsgroup;
	
	public NewsgroupSampledEvent(EventSource source, String newsgroup)
	{
		super(source);
		this.newsgroup = newsgroup;
	}
	
	public String getNewsgroup()
	{
		return newsgroup;
	}
}
