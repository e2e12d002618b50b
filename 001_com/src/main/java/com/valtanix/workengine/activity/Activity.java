package com.valtanix.workengine.activity;

import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;

/**
 * Interface that every {@link Activity} must implement 
 */
public interface Activity {
	/**
	 * Get a unique value identifying this activity
	 * 
	 * @return
	 */
	public long getId();
	
	/**
	 * Get the associated unit of work for this activity
	 * 
	 * @return
	 */
	public long getJobId();
	
	/**
	 * Wait until the results of this activity is completed
	 * 
	 * @return
	 */
	public boolean waitForCompletion();
	
	public boolean isSuccess();
	
	public ActivityType getType();

	public Results getResults();
	
	/**
	 * Kind of executor this activity must be handed to; OverviewHeaderProcessActivity completes
	 * with EXCEPTION when given any other kind.
	 */
	public ExecutorType getExecutorType();
	
	public void executeWith(Executor executor);
}
