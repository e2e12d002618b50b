/*
 * Base for jobs that hand their activities to workers through an ActivityQueue and move through
 * states held in an atomic JobState reference. A job starts as BUILT; start() moves it to ACTIVE
 * (then straight to PAUSED if startPaused was set), pause and unpause switch between ACTIVE and
 * PAUSED, and complete or stop moves it into a completed state exactly once. Completion pauses the
 * queue, calls AnnotationProcessor.unprocess on the job, publishes a completion event and releases
 * the latch that waitForCompletion blocks on. Priority changes on a started job are announced, and
 * jobs compare by priority.
 */
package com.valtanix.workengine.job;

import com.valtanix.common.InvalidStateException;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.RetryableActivity;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.event.events.ActivityRetryEvent;
import com.valtanix.workengine.worker.WorkerType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public abstract class AbstractJob implements ActiveJob, Comparable {

	private static final Logger log = Logger.getLogger(AbstractJob.class);

	private long id;

	/**
	 * Nothing in this class assigns it, so getResults returns null until a subclass does.
	 */
	protected Results results;
	protected ActivityQueue activityQueue;
	private int priority = 0;
	/**
	 * Every state move is a compareAndSet, so among racing callers of start, pause, unpause and
	 * complete exactly one wins each move.
	 */
	private AtomicReference<JobState> jobState = new AtomicReference<JobState>(JobState.BUILT);
	/**
	 * Counted down only on the single successful completion, which releases every
	 * waitForCompletion caller at once.
	 */
	private CountDownLatch jobCompleteLatch = new CountDownLatch(1);
	private JobParameters jobParameters;
	/**
	 * Read only inside start(), so setting it after the job has started has no effect.
	 */
	private boolean startPaused = false;


	protected AbstractJob(long id) {
		this.id = id;
		// The queue holds this job and asks isStarted() when activities are added, to decide
		// whether to announce them.
		activityQueue = new ActivityQueue(this);
	}

	public JobParameters getJobParameters() {
		return jobParameters;
	}

	public void setJobParameters(JobParameters jobParameters) {

		// Write-once: a second non-null set throws even with the same value.
		if (this.jobParameters != null) {
			throw new IllegalStateException("Cannot set JobParameters on a job more than once");
		}
		this.jobParameters = jobParameters;
	}

	public Activity nextActivity(WorkerType workerType) {
		return activityQueue.getNextActivityForWorkerType(workerType);
	}

	@Override
	public List<WorkerType> getWorkerTypesNeeded() {
		return activityQueue.getWorkerTypesNeeded();
	}

	public long getId() {
		return id;
	}

	public Results getResults() {
		return results;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(final int priority) {
		// An equal value publishes nothing; before start the new value is stored without an event.
		if (this.priority != priority) {
			this.priority = priority;
			if (isStarted()) {
				//let listeners re-sort the jobs that are already queued
				EventMaster.get().publish(EventFactory.buildJobPriorityChangedEvent());
			}
		}
	}

	@Override
	public boolean isStarted() {
		return jobState.get().isStarted();
	}

	@Override
	public void start() {
		// Only BUILT to ACTIVE succeeds; a repeated start or a start after completion just logs.
		if (jobState.compareAndSet(JobState.BUILT, JobState.ACTIVE)) {
			if (startPaused) {
				pause();
			}
		} else {
			log.error("Invalid JobState when start() was called, MAY have been: " + jobState.get());
		}
	}

	/**
	 * Orders ascending by priority, e.g. priorities 3 and 7 give -1. A non-ActiveJob compares as
	 * equal and null throws; unlike equals, which uses the id, two jobs with the same priority
	 * compare as 0.
	 */
	public int compareTo(Object o)
	{
		if (o == null)
		{
			throw new NullPointerException("Can't compare with a null object");
		}
		if (o instanceof ActiveJob)
		{
			ActiveJob other = (ActiveJob) o;
			int otherPriority = other.getPriority();
			int ownPriority = this.getPriority();
			if (ownPriority < otherPriority)
			{
				return -1;
			}
			else if (ownPriority > otherPriority)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		return 0;
	}

	public abstract void onActivityCompletionEvent(ActivityCompletionEvent event);

	public abstract void onActivityExceptionEvent(final ActivityExceptionEvent event);

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AbstractJob)) return false;

		AbstractJob that = (AbstractJob) o;

		return id == that.id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int, in step with equals comparing only ids.
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * This is a final implementation because if it has been called once, it should not be called twice. We
	 * also want to make sure that certain parts of the completion process ALWAYS happen, such as calling the underlying
	 * concrete class's <code>onComplete</code> method, waking up waiters on the <code>jobCompleteLatch</code>, and
	 * ALWAYS sending a <code>JobCompletedEvent</code>.
	 * <p/>
	 * A subclass can override <code>onComplete</code> to do things like cleanup resources, but they cannot prevent this
	 * method from performing the important bits.
	 *
	 * @param jobState the completed state to move the job into
	 * @return true if this call completed the job, false if it was already complete
	 */
	public final boolean complete(JobState jobState) {
		// A BUILT job cannot be completed, and the target must itself be a completed state; both
		// checks run before any state change.
		if (!this.jobState.get().isStarted()) {
			throw new InvalidStateException("Attempting to complete() a job which was never started");
		}
		if (!jobState.isComplete()) {
			throw new InvalidStateException(jobState + ".isComplete() is false!");
		}
		// A CAS can fail because a concurrent pause or unpause moved the state, so the loop
		// retries; if another thread completed the job first, the loop ends and false is returned.
		while (!this.jobState.get().isComplete()) {
			if (this.jobState.compareAndSet(JobState.ACTIVE, jobState) ||
					this.jobState.compareAndSet(JobState.PAUSED, jobState)) {
				// onComplete runs before the latch opens, so subclass cleanup is done by the time
				// waitForCompletion returns.
				onComplete();
				activityQueue.pause();
				AnnotationProcessor.unprocess(this);

				EventMaster.get().publish(EventFactory.buildJobCompletedEvent(this));
				jobCompleteLatch.countDown();
				return true;
			}
		}
		return false;
	}

	protected void onComplete() {

	}

	public boolean waitForCompletion() {
		try {
			// On interrupt the wait ends early, and the return value then tells whether the job
			// had really completed.
			jobCompleteLatch.await();
		} catch (InterruptedException e) {
			log.warn("waiting for job response received an interrupt.", e);
		}
		return jobState.get().isComplete();
	}

	@EventSubscriber(eventClass = ActivityRetryEvent.class)
	public final void handleActivityRetryEvent(final ActivityRetryEvent event) {
		onActivityRetryEvent(event);
	}

	/**
	 * Adds the replacement activity to the queue so that it can be processed, or publishes a failure if the activity
	 * cannot be retried.
	 *
	 * @param event the retry event
	 */
	public void onActivityRetryEvent(final ActivityRetryEvent event) {
		// Retry events carrying another job's id are ignored.
		if (event.getJobId() == getId()) {
			final RetryableActivity ra = event.getActivity();
			log.info(String.format("Received ActivityRetryEvent: is Retriable: %s, Activity: %s, ",
					ra.isRetryable(), ra));
			if (ra.isRetryable()) {
				final Activity activity = ra.getRetryableActivity();
				if (activity != null) {
					EventMaster.get().publish(EventFactory.buildActivityReplacedEvent(getId(), ra, activity));
					// Added after the replacement event is published; add() then announces the
					// work if the job is started.
					activityQueue.add(activity);
				} else {
					log.error("getRetryableActivity() returned null from " + ra);
					EventMaster.get().publish(EventFactory.buildActivityFailedEvent(ra, "getRetryableActivity() returned null"));
				}
			} else {
				log.error("isRetryable() returned null from " + ra);
				EventMaster.get().publish(EventFactory.buildActivityFailedEvent(ra, "Retry failed, activity isRetryable() returned false"));
			}
		}
	}

	public boolean isSuccess() {
		return jobState.get().isSuccess();
	}

	public boolean isComplete() {
		return jobState.get().isComplete();
	}

	public boolean pause() {
		// Only ACTIVE can pause; the queue stops handing out activities before the paused event
		// goes out.
		if (jobState.compareAndSet(JobState.ACTIVE, JobState.PAUSED)) {
			log.info("Job pausing: " + this);
			activityQueue.pause();
			EventMaster.get().publish(EventFactory.buildJobPausedEvent(id));
			return true;
		} else {
			log.error("Attempted to pause, but job was not in the ACTIVE state, may have been: " + jobState.get());
			return false;
		}
	}

	public boolean unpause() {
		// After the unpaused event, unpausing the queue re-announces each worker type that still
		// has queued activities.
		if (jobState.compareAndSet(JobState.PAUSED, JobState.ACTIVE)) {
			log.info("Unpausing: " + this);
			EventMaster.get().publish(EventFactory.buildJobUnpausedEvent(id));
			activityQueue.unpause();
			return true;
		}
		log.error("Attempted to unpause, but job was not in the PAUSED state, may have been: " + jobState.get());
		return false;
	}

	public boolean isPaused() {
		return jobState.get() == JobState.PAUSED;
	}

	public boolean stop() {
		// Takes the same path as any completion, so it throws on a never-started job and returns
		// false if already complete.
		return complete(JobState.STOPPED);
	}

	public boolean isStopped() {
		return jobState.get() == JobState.STOPPED;
	}

	public JobState getState() {
		return jobState.get();
	}

	@Override
	public boolean isPersistable() {
		return false;
	}

	@Override
	public Map<String, String> getCompletedResultsMap() {
		return Collections.emptyMap();
	}

	public void setStartPaused(boolean startPaused) {
		this.startPaused = startPaused;
	}

	public boolean isHasInProgressActivities() {
		// Counts activities the queue handed out that have not yet completed, failed or been
		// retried.
		return activityQueue.getActiveActivitiesCount() > 0;
	}
}
