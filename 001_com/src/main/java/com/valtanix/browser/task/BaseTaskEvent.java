/*
 * Event that carries the task it concerns alongside its source, which is passed in separately.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class BaseTaskEvent extends Event {
	private final Task task;

	public BaseTaskEvent(EventSource source, Task task) {
		super(source);
		this.task=task;
	}

	public Task getTask() {
		return task;
	}
}
