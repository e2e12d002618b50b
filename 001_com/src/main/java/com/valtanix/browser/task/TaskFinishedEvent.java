package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

/**
 * Raised at the end of every call(), on every path. QueueingTaskManager releases its permit on it.
 */
public class TaskFinishedEvent extends TaskStatusChangedEvent {
	public TaskFinishedEvent(EventSource source) {
		super(source, Status.RUNNING); //This is running status, just individual instance is finished.
	}

}
