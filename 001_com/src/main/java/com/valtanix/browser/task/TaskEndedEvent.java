/*
 * Status-change event for the end of a task; the caller supplies the final status.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

public class TaskEndedEvent extends TaskStatusChangedEvent {
	public TaskEndedEvent(EventSource source, Status status) {
		super(source, status);
	}

}
