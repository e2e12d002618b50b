/*
 * Routes each received event to handlers chosen by type. One map keys handlers by event class
 * alone, another by an event-class and source-class pair, and receiveEvent runs every handler
 * whose classes are supertypes of the event and, for pairs, of its source. Handlers come from a
 * constructor or, on a no-argument instance, from the fluent chains onEventOfType(...).handleWith
 * and onEventOfType(...).andSourceOfType(...).handleWith.
 */
package com.valtanix.common.event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to events in one of two ways.
 * 
 * 1. Match the type of event only without any consideration of source.
 * 
 * 2. Match the type of event and source of the type.
 * 
 * Note that the matching is done with isAssignableFrom.
 */
public class TypeMatchedEventListener implements EventListener {

	private static final int EVENT_TYPE = 0;

	private static final int EVENT_SOURCE_TYPE = 1;

	private static final int ESTIMATED_HANDLERS = 3;

	private final Map<Class<? extends Event>, EventHandler> eventHandlers;

	/**
	 * Keys are arrays, which hash and compare by identity, so each handleWith call adds a new
	 * entry even for a pair already registered, and both handlers then run.
	 */
	private final Map<Class<?>[], EventHandler> sourcedEventHandlers;

	public TypeMatchedEventListener() {

		this.eventHandlers = new HashMap<Class<? extends Event>, EventHandler>(ESTIMATED_HANDLERS,
				1.0F);

		this.sourcedEventHandlers = new HashMap<Class<?>[], EventHandler>(ESTIMATED_HANDLERS, 1.0F);

	}

	/**
	 * Use this to create a type matched listener for an event, ignoring its
	 * source.
	 */
	public TypeMatchedEventListener(Class<? extends Event> eventClass, EventHandler handler) {
		final Map<Class<? extends Event>, EventHandler> map = new HashMap<Class<? extends Event>, EventHandler>(
				1, 1.0F);

		map.put(eventClass, handler);

		this.eventHandlers = Collections.unmodifiableMap(map);
		this.sourcedEventHandlers = Collections.emptyMap();
	}

	/**
	 * Use this to create a type matched listener for an event, which also checks
	 * its source.
	 */
	public TypeMatchedEventListener(Class<? extends Event> eventClass,
			Class<? extends EventSource> sourceClass, EventHandler handler) {

		this.eventHandlers = Collections.emptyMap();

		final Map<Class<?>[], EventHandler> map = new HashMap<Class<?>[], EventHandler>(1, 1.0F);

		map.put(new Class[] { eventClass, sourceClass }, handler);

		this.sourcedEventHandlers = Collections.unmodifiableMap(map);
	}

	/**
	 * Starts a fluent registration; nothing is stored until handleWith is called.
	 */
	public EventTypeConstraint onEventOfType(Class<? extends Event> eventClass) {

		return new EventTypeConstraint(eventClass);
	}

	public final class EventTypeConstraint {

		private final Class<? extends Event> eventClass;

		private EventTypeConstraint(Class<? extends Event> eventClass) {

			this.eventClass = eventClass;
		}

		public void handleWith(EventHandler handler) {

			TypeMatchedEventListener.this.eventHandlers.put(eventClass, handler);
		}

		public EventSourceTypeConstraint andSourceOfType(Class<? extends EventSource> sourceClass) {

			return new EventSourceTypeConstraint(eventClass, sourceClass);
		}
	}

	public final class EventSourceTypeConstraint {

		private final Class<? extends Event> eventClass;

		private final Class<? extends EventSource> sourceClass;

		private EventSourceTypeConstraint(Class<? extends Event> eventClass,
				Class<? extends EventSource> sourceClass) {

			this.eventClass = eventClass;
			this.sourceClass = sourceClass;
		}

		public void handleWith(EventHandler handler) {

			// The event class goes in slot EVENT_TYPE and the source class in slot
			// EVENT_SOURCE_TYPE, the order receiveEvent reads them in.
			final Class<?>[] key = new Class[2];

			key[EVENT_TYPE] = eventClass;
			key[EVENT_SOURCE_TYPE] = sourceClass;

			TypeMatchedEventListener.this.sourcedEventHandlers.put(key, handler);
		}
	}

	public void receiveEvent(Event e) {

		// Handlers keyed by source are skipped for events with a null source, while the plain type
		// handlers below still run.
		if (e.getSource() != null) {
			for (final Class<?>[] key : sourcedEventHandlers.keySet()) {
				// Example: the key {Event.class, AnonymousEventSource.class} matches any event
				// raised by an AnonymousEventSource, since Event is assignable from every event
				// class.
				if (key[EVENT_TYPE].isAssignableFrom(e.getClass())
						&& key[EVENT_SOURCE_TYPE].isAssignableFrom(e.getSource().getClass())) {

					sourcedEventHandlers.get(key).handleEvent(e);
				}
			}
		}

		// Source-keyed handlers run before plain ones, and an event matching entries in both maps
		// reaches a handler from each.
		for (final Class<? extends Event> eventClass : eventHandlers.keySet()) {

			if (eventClass.isAssignableFrom(e.getClass())) {

				eventHandlers.get(eventClass).handleEvent(e);
			}
		}
	}

	@Override
	public String toString() {

		return "TypeMatchedEventListener for " + this.eventHandlers;
	}

}
