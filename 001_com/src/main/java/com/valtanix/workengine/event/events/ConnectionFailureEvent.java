package com.valtanix.workengine.event.events;

/**
 * A connectionFailure Event generates when something is wrong with the Internet Connection
 */
public class ConnectionFailureEvent extends MimoEvent {
}
