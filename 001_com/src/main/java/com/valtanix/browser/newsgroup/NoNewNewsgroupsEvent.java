/*
 * Event type that carries only its source and no data, so its meaning lies in its type alone.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class NoNewNewsgroupsEvent extends Event {
	public NoNewNewsgroupsEvent(final EventSource source) {
		super(source);
	}
}
