/*
 * Event with no payload beyond its source, signalling that a task list changed.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class TaskListChangedEvent extends Event {
    public TaskListChangedEvent(EventSource source) {
        super(source);
    }
}
