package com.valtanix.common.event;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

/**
 * Delivers each event synchronously on the caller's thread to the listeners registered for its
 * source object.
 */
public class SharedEventSupport implements EventSupport {

	private static final Logger log = Logger.getLogger(SharedEventSupport.class);

	private static final SharedEventSupport instance = new SharedEventSupport();

	public static SharedEventSupport getInstance() {

		return instance;
	}

	/*
	 * Set of event listeners for each event source
	 */
	protected final ConcurrentMap<EventSource, Set<EventListener>> sourceListenerMap = new ConcurrentHashMap<EventSource, Set<EventListener>>();

	protected SharedEventSupport() {

	}

	public void registerListener(EventListener listener, EventSource source) {

		// putIfAbsent keeps one set per source when registrations happen concurrently; a set
		// created by a losing caller is discarded.
		Set<EventListener> listeners;

		do {
			final Set<EventListener> created = new CopyOnWriteArraySet<EventListener>();

			listeners = sourceListenerMap.putIfAbsent(source, created);

			// Null means this call inserted the set, so use the set it created.
			if (null == listeners) {

				listeners = created;
			}

			listeners.add(listener);

			// Retry if the set was removed from the map while the listener was being added.
		} while (sourceListenerMap.get(source) != listeners);
	}

	public void unregisterListener(EventListener listener, EventSource source) {

		final Set<EventListener> listeners = sourceListenerMap.get(source);

		if (null != listeners) {

			listeners.remove(listener);
		}
	}

	public void unregisterSource(EventSource source) {

		// Removes every listener for the source at once.
		this.sourceListenerMap.remove(source);
	}

	public void raiseEvent(Event event) {

		final Set<EventListener> listeners = sourceListenerMap.get(event.getSource());

		if (null != listeners) {

			// CopyOnWriteArraySet iterates over a snapshot, so a listener can unregister during
			// delivery.
			for (final EventListener listener : listeners) {

				listener.receiveEvent(event);
			}
		}
	}
}
