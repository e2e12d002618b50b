/*
 * Listener that raises received events again on a destination source. With no classes given it
 * passes on every event; otherwise it passes on only events assignable to one of the listed
 * classes.
 */
package com.valtanix.common.event;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ClassUtils;

public class EventForwardingListener implements EventListener {

	private final EventSource destination;

	private final List<Class<? extends Event>> eventClasses;

	public EventForwardingListener(EventSource destination, Class<?>... classes) {

		this.destination = destination;

		this.eventClasses = new ArrayList<Class<? extends Event>>(classes.length);

		for (final Class<?> eventClass : classes) {

			this.eventClasses.add((Class<? extends Event>) eventClass);
		}

	}

	public void receiveEvent(Event e) {

		if (this.eventClasses.isEmpty()) {
			destination.raiseEvent(e);
		} else {

			// An event matching several listed classes is raised once per match, e.g. listing
			// Event and a subclass forwards that subclass twice.
			for (final Class<? extends Event> eventClass : eventClasses) {

				if (ClassUtils.isAssignable(e.getClass(), eventClass)) {

					destination.raiseEvent(e);
				}
			}
		}
	}

	@Override
	public String toString() {

		return "EventForwardingListener:" + destination;
	}

}
