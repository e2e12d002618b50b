/*
 * Object that events are raised on and that listeners register with.
 */
package com.valtanix.common.event;

public interface EventSource {

	void registerListener(EventListener el);

	void unregisterListener(EventListener el);

	void raiseEvent(Event event);
}
