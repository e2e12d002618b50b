/*
 * Receives events delivered by an EventSupport or an EventSource.
 */
package com.valtanix.common.event;

public interface EventListener {

	void receiveEvent(Event event);
}
