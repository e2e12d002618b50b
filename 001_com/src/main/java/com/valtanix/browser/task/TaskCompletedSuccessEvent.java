/*
 * Task-ended event whose status is always SUCCESS.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

public class TaskCompletedSuccessEvent extends TaskEndedEvent {
	public TaskCompletedSuccessEvent(EventSource source) {
		super(source, Status.SUCCESS);
	}

}
