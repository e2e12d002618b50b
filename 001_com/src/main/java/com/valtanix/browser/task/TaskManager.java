/*
 * Contract for running tasks with a result callback, looking up running tasks by id, and stopping
 * everything.
 */
package com.valtanix.browser.task;

public interface TaskManager {
	void execute(Task task, TaskResultCallback callback);
	Task getExecutingTask(Long id);
	void shutdownNow();

}
