/*
 * Status-change event that always reports PENDING.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

public class TaskReadyEvent extends TaskStatusChangedEvent {
	public TaskReadyEvent(EventSource source) {
		super(source, Status.PENDING);
	}

}
