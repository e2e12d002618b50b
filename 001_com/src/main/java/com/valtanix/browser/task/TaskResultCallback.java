package com.valtanix.browser.task;

/**
 * A task-result callback. One of the inputs for the <code>TaskService.execute</code> methods.
 */
public interface TaskResultCallback {

	/**
	 * Called by a task which was executed upon completion.
	 *
	 * @param result a resulting object. Might be <code>null</code>.
	 */
	void onResult(Object result);
}
