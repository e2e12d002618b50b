/*
 * Keeps one copy-on-write listener set and ignores the source argument, so every raised event goes
 * synchronously to every registered listener, even while listeners are added or removed during
 * delivery.
 */
package com.valtanix.common.event;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class SimpleEventSupport implements EventSupport {

	private final Set<EventListener> listeners = new CopyOnWriteArraySet<EventListener>();

	public void registerListener(EventListener listener, EventSource source) {

		this.listeners.add(listener);
	}

	public void unregisterListener(EventListener listener, EventSource source) {

		this.listeners.remove(listener);
	}

	public void unregisterSource(EventSource source) {

		// This class holds no per-source state that could be removed.
		throw new UnsupportedOperationException();
	}

	public void raiseEvent(Event event) {

		for (final EventListener listener : listeners) {

			listener.receiveEvent(event);
		}
	}
}
