package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

/**
 * An event class used to notify about a start of the execution of a task.
 */
public class TaskStartedEvent extends TaskStatusChangedEvent {
	/**
	 * Default constructor.
	 *
	 * @param source a source of the event.
	 */
	public TaskStartedEvent(EventSource source) {
		// Always carries the RUNNING status.
		super(source, Status.RUNNING);
	}
}
