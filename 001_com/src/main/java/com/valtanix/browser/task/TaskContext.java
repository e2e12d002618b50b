package com.valtanix.browser.task;

/**
 * Shutdown is its only operation. After it, the context must not be used.
 */
public interface TaskContext {
	/**
	 * This method is called to indicate that this task context may no longer be
	 * used, and any remaining tasks should be halted.
	 */
	public void shutdown();
}
