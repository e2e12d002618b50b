/*
 * Signals system shutdown and carries only an event id.
 */
package com.valtanix.workengine.event.events;

public class SystemShutdownEvent extends MimoEvent {
    public SystemShutdownEvent(long id) {
        super(id);
    }
}
