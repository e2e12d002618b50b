/*
 * Event announcing a new Priority for its source; it holds only the new value, not the previous
 * one.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class PriorityChangedEvent extends Event {
	private final Priority newPriority;
	
	public PriorityChangedEvent(EventSource source, Priority newPriority) {
		super(source);
		this.newPriority=newPriority;
	}
	
	public Priority getNewPriority() {
		return newPriority;
	}
}
