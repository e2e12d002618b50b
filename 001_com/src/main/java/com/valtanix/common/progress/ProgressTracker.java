package com.valtanix.common.progress;

import com.valtanix.common.event.EventSource;

/**
 *  Represents an object that tracks the progress of a long running task. The ProgressTracker is responsible for tracking the 
 *  progress of the task and inform the user about this progress. 
 */
public interface ProgressTracker 
{

	/**
	 * Bounds of the percentage scale returned by getProgressPercentage.
	 */
	public static final int PROGRESS_MINIMUM_PERCENTAGE = 0, PROGRESS_MAXIMUM_PERCENTAGE = 100;
	/**
	 * Marks an estimate that cannot be computed yet. Aggregates treat negative estimates as 0.
	 */
	public static final long REMAINING_TIME_UNKNOWN = -1L;

	/**
	 * @return the eventSource that is notified when the status changes
	 */
	public EventSource getEventSource();

	/**
	 * @return whether this task has been completed
	 */
	public boolean isCompleted();

	/**
	 * @return the percentage of completeness
	 */
	public int getProgressPercentage();

	/**
	 * @return the estimated time remaining
	 */
	public long getEstimatedTimeRemaining();

	
	/**
	 * @return the estimated time remaining for a given time.
	 */
	long getEstimatedTimeRemaining( long timestamp );

	/**
	 * Increment the progress by a 'step' amount.
	 * @return current progress
	 */
	public long increment();
	
	/**
	 * Add a specified amount to the current progress amount.
	 * @return current progress
	 */
	public long addProgress( long step );

	/**
	 * Set the progress to the specified amount.
	 * @param progress to set
	 */
	public void setProgress( long progress );

	/**
	 * Return the weight for this progress tracker so it can be placed in an aggregate tracker.
	 */
	public long getWeight();
	
	/**
	 * Aggregates include only trackers reporting true here in their time estimates.
	 */
	public boolean hasStarted();

}
