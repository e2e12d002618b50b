package com.valtanix.workengine.event.events;

/**
 * An event that is published to the system to indiciate that there was
 * a startup failure due to a system setup.
 */
public class StartupFailureEvent extends MimoEvent {

    /**
     * The description carries the failure reason, since no exception is kept.
     */
    public StartupFailureEvent(long id, String description) {
        super(id, description);
    }
}
