package com.valtanix.common.progress;

/**
 * Implementation can return a ProgressTracker. 
 */
public interface ProgressTrackable 
{

	/**
	 * Returns the tracker that reports this object's progress.
	 */
	public ProgressTracker getProgressTracker();

}
