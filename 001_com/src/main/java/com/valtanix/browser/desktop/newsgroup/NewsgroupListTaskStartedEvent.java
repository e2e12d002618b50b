package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

/**
 * Signals that a newsgroup list task has started.
 */
public class NewsgroupListTaskStartedEvent extends Event {
	
	/** Constructs an instance of this class. */
	public NewsgroupListTaskStartedEvent(EventSource source) {
		super(source);
	}
	
	/**
	 * Creates the event with a null source, for callers that have no event source to pass.
	 */
	public NewsgroupListTaskStartedEvent() {
		super(null);
	}

}
