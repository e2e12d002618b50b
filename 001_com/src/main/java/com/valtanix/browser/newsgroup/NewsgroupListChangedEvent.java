/*
 * Event with no data beyond its source, signalling that the newsgroup list changed.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class NewsgroupListChangedEvent extends Event {
	public NewsgroupListChangedEvent(EventSource source) {
		super(source);
	}

}
