/*
 * A MimoEvent that carries only a timestamp and the source module name.
 */
package com.valtanix.browser.event.events;

import com.valtanix.workengine.event.events.MimoEvent;

public class BrowserCoreStartupEvent extends MimoEvent {
	public BrowserCoreStartupEvent(long timestamp, String sourceModule) {
		super(timestamp, sourceModule);
	}
}
