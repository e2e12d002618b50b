/*
 * An EventSource that keeps its own listener set and delivers each raised event synchronously, on
 * the caller's thread, to every registered listener.
 */
package com.valtanix.common.event;

public class AnonymousEventSource implements EventSource {

	private final EventSupport eventSupport = new SimpleEventSupport();

	public void registerListener(EventListener listener) {

		eventSupport.registerListener(listener, this);
	}

	public void unregisterListener(EventListener listener) {

		eventSupport.unregisterListener(listener, this);
	}

	public void raiseEvent(Event event) {

		eventSupport.raiseEvent(event);
	}
}
