/*
 * Listener registry and dispatcher that event sources delegate registration and event raising to.
 */
package com.valtanix.common.event;

public interface EventSupport {

	void registerListener(EventListener listener, EventSource source);

	void unregisterListener(EventListener listener, EventSource source);

	void unregisterSource(EventSource source);

	void raiseEvent(Event event);
}
