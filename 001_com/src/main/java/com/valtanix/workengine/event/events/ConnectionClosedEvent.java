package com.valtanix.workengine.event.events;

/**
 * A connection closed Event gets generated when the connection was
 * forced closed by the host.
 */
public class ConnectionClosedEvent extends MimoEvent {
}
