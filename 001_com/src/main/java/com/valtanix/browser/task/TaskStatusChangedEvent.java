package com.valtanix.browser.task;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

/**
 * An event class used to notify about a change in a task's status.
 *
 * @see Status
 */
public class TaskStatusChangedEvent extends Event {
	/**
	 * A new status after a change.
	 */
	private final Status status;

	/**
	 * Default event constructor.
	 *
	 * @param source a source which raised this event.
	 * @param status a new status which caused this event.
	 */
	public TaskStatusChangedEvent(EventSource source, Status status) {
		super(source);
		// The status is fixed at construction. The service raises a task-list-changed event for
		// every instance of this class or its subclasses.
		this.status = status;
	}

	/**
	 * Returns this event's status.
	 *
	 * @return this event's status.
	 */
	public Status getStatus() {
		return status;
	}
}
