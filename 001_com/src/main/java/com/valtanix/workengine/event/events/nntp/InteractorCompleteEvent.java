/*
 * Event with no data of its own, built through MimoEvent's no-argument constructor.
 */
package com.valtanix.workengine.event.events.nntp;

import com.valtanix.workengine.event.events.MimoEvent;

public class InteractorCompleteEvent extends MimoEvent {

	public InteractorCompleteEvent() {

		super();
	}
}
