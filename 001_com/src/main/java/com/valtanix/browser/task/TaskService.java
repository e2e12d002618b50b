package com.valtanix.browser.task;

import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSource;

/**
 * A service used to execute tasks.
 */
public interface TaskService extends EventSource {

	/**
	 * Executes a task without registering for any callbacks.
	 *
	 * @param task a task to execute.
	 */
	void execute(Task task);

	/**
	 * Executes a task registering for callbacks. The callback will be called upon completion.
	 *
	 * @param task a task to execute.
	 * @param callback a callback which will be called after process completion. May be <code>null</code>.
	 */
	void execute(Task task, TaskResultCallback callback);

	/**
	 * Executes a task registering for events. All the task's events will be passed to the provided listeners.
	 *
	 * @param task a task to execute.
	 * @param listeners listeners to call.
	 */
	void execute(Task task, EventListener... listeners);

	/**
	 * Stops all executed tasks immediately.
	 */
	void shutdownNow();

	/**
	 * Deletes all the inactive tasks.
	 */
	void clearInactiveTasks();

	/**
	 * Deletes the given task.
	 *
	 * @param task a task to delete.
	 */
	void delete(Task task);
}
