package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

/**
 * An event class used to notify that the execution of a task was stopped.
 */
public class TaskStoppedEvent extends TaskEndedEvent {
	/**
	 * Default constructor.
	 *
	 * @param source a source of the event.
	 */
	public TaskStoppedEvent(EventSource source) {
		// Being a TaskEndedEvent, it also detaches listeners added through execute(task,
		// listeners).
		super(source, Status.STOPPED);
	}

}
