package com.valtanix.common.progress;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

/**
 * This class represents an event that occurs when the progress of a task changes. Progress is a measure of the 
 * amount of work done in a task, along with a rough estimate on how much time is remaining before the task completes. 
 */
public class ProgressEvent extends Event
{
	/** The amount complete **/
	private int percentComplete;

	/** The Estimated amount of time remaining before the task is complete **/
	private long estimatedTimeRemaining;

	/**
	 * Creates a progress event from the source with an estimate of the completion time.
	 * 
	 * @param source
	 */
	public ProgressEvent( EventSource source, int percentComplete, long estimatedTimeRemaining )
	{
		// Values are stored as given with no range check. The estimate may be
		// REMAINING_TIME_UNKNOWN.
		super(source);
		this.percentComplete = percentComplete;
		this.estimatedTimeRemaining = estimatedTimeRemaining;
	}

	/**
	 * @return percent complete.
	 */
	public int getPercentComplete()
	{
		return this.percentComplete;
	}

	/**
	 * Setters change this event object itself, so anyone still holding it sees the new values.
	 */
	public void setPercentComplete( int percentComplete )
	{
		this.percentComplete = percentComplete;
	}

	/**
	 * @return estimated time remaining before the task is complete.
	 */
	public long getEstimatedTimeRemaining()
	{
		return this.estimatedTimeRemaining;
	}
	
	public void setEstimatedTimeRemaining( long estimatedTimeRemaining )
	{
		this.estimatedTimeRemaining = estimatedTimeRemaining;
	}

	@Override
	public String toString()
	{
		return "ProgressEvent " + percentComplete + "% complete; " + estimatedTimeRemaining + " estimated time remaining.";
	}


}
