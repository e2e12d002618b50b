/*
 * Event carrying the single newsgroup whose information changed, fixed when the event is created.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

/**
 * Event to notify when newsgroup information changes.
 */
public class NewsgroupInfoUpdatedEvent extends Event {
	private final Newsgroup newsgroup;
	
	public NewsgroupInfoUpdatedEvent(EventSource source, Newsgroup newsgroup) {
		super(source);
		this.newsgroup = newsgroup;
	}
	
	public Newsgroup getNewsgroup() {
		return newsgroup;
	}
}
