/*
 * Callback that TypeMatchedEventListener invokes for each matched event.
 */
package com.valtanix.common.event;

public interface EventHandler {

	void handleEvent(Event event);
}
