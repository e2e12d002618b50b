/*
 * Base event carrying its source and its creation time, with events ordered by creation time.
 */
package com.valtanix.common.event;

import java.util.Date;

public class Event implements Comparable<Event> {

	private final EventSource source;

	private final Date eventOccurredAt = new Date();

	public Event(EventSource source) {

		this.source = source;
	}

	public EventSource getSource() {
		return source;
	}

	public int compareTo(Event o) {

		// Two events are equal when they share a class and the identical source object, so
		// compareTo returns 0 for them whatever their times.
		if (this.equals(o)) {

			return 0;

		} else if (null == o) {

			return -1;

		} else {

			return eventOccurredAt.compareTo(o.eventOccurredAt);
		}
	}

	@Override
	public boolean equals(Object o) {

		return (o != null && o.getClass() == this.getClass() && ((Event) o).source == this.source);
	}

}
