/*
 * Lets callers read both progress tracking and the current Status of one object.
 */
package com.valtanix.browser.task;

import com.valtanix.common.progress.ProgressTracker;

public interface ProgressStatusAware {
	ProgressTracker getProgressTracker();

	Status getStatus();
}
