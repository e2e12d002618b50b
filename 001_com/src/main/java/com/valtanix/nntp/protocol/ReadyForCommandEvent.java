/*
 * Event a client raises when it can accept another command.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class ReadyForCommandEvent extends Event {

	public ReadyForCommandEvent(EventSource source) {
		super(source);
	}

}
