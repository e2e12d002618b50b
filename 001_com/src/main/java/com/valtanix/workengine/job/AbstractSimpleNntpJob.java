/*
 * Base for jobs that need only NNTP workers: activities wait in an unbounded blocking queue and
 * are handed out one at a time without waiting. Each time one is taken and more remain, a
 * has-activities event is republished so another NNTP worker gets assigned. Equality and hash use
 * the id alone.
 */
package com.valtanix.workengine.job;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.worker.WorkerType;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractSimpleNntpJob implements ActiveJob, Comparable {

	protected final long id;
	protected List<WorkerType> workerTypesNeeded = new LinkedList<WorkerType>();
	protected Results results;
	protected LinkedBlockingQueue<Activity> nntpQueue = new LinkedBlockingQueue<Activity>();

	protected AbstractSimpleNntpJob(long id) {
		this.id = id;
		workerTypesNeeded.add(WorkerType.NNTP);
	}

	/**
	 * Return an activity or null if there isn't one. Don't wait.
	 *
	 * @return the next activity, or null
	 */
	public Activity nextActivity(WorkerType workerType) throws InterruptedException {
		// Any worker type other than NNTP gets null, and an empty queue also yields null because
		// poll does not wait.
		switch (workerType) {
			case NNTP:
				Activity activity = nntpQueue.poll();
				// Checked after the poll: with two queued activities, taking one leaves one and
				// publishes an event; taking the last publishes nothing.
				if (!nntpQueue.isEmpty()) {
					//apparently we have more work to do, re-request assignment
					EventMaster.get().publish(EventFactory.buildJobHasActivitiesEvent(this, WorkerType.NNTP));
				}
				return activity;
			default:
				return null;
		}
	}

	public List<WorkerType> getWorkerTypesNeeded() {
		return workerTypesNeeded;
	}

	public long getId() {
		return id;
	}

	public Results getResults() {
		return results;
	}

	public abstract void activityCompleted(ActivityCompletionEvent event);

	public abstract void onActivityExceptionEvent(final ActivityExceptionEvent event);

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AbstractSimpleNntpJob)) return false;

		AbstractSimpleNntpJob that = (AbstractSimpleNntpJob) o;

		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
