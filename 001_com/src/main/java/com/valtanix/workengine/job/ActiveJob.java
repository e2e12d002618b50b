package com.valtanix.workengine.job;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.progress.ProgressableObject;
import com.valtanix.workengine.worker.WorkerType;

import java.util.List;
import java.util.Map;

/**
 * This interface is used by workers to retrieve necessary information and interact with the job and its activities.
 */
public interface ActiveJob extends ProgressableObject {

	/**
	 * Return an activity or null if there isn't one. Don't wait.
	 *
	 * @return Activity if there is work to be done, null if not
	 */
	Activity nextActivity(WorkerType workerType) throws InterruptedException;

	/**
	 * The worker types this job hands activities to.
	 */
	List<WorkerType> getWorkerTypesNeeded();

	long getId();

	int getPriority();

	Results getResults();

	JobType getType();

	void setJobParameters(JobParameters jobParameters);

	JobParameters getJobParameters();

	boolean isStarted();

	/**
	 * Moves a built job into its running state; how repeated calls behave is up to the
	 * implementation.
	 */
	void start();

	boolean isComplete();

	/**
	 * Blocks until the job completes, then returns whether it is complete when the wait ends.
	 */
	boolean waitForCompletion();

	boolean isSuccess();

	boolean pause();

	boolean unpause();

	boolean isPaused();

	boolean stop();

	boolean isStopped();

	JobState getState();

	boolean isPersistable();

	Map<String, String> getCompletedResultsMap();

	void setStartPaused(boolean b);

	boolean isHasInProgressActivities();

}
