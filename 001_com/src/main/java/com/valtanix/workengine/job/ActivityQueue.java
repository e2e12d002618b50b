package com.valtanix.workengine.job;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.event.events.ActivityRetryEvent;
import com.valtanix.workengine.worker.WorkerType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Stores Activities, allows retrieving activities for different WorkerTypes.  Also can check off Activities for
 * starting, completion, failure, retrying
 */
public class ActivityQueue {

	private static final Logger log = Logger.getLogger(ActivityQueue.class);
	/**
	 * One queue per registered worker type; an unregistered type logs an error and gets null.
	 */
	private ConcurrentHashMap<WorkerType, WorkerTypeActivityQueue> activityQueues = new ConcurrentHashMap<WorkerType, WorkerTypeActivityQueue>();
	private final ActiveJob job;
	/**
	 * Job-wide flag, checked before any per-type queue.
	 */
	private AtomicReference<Boolean> paused = new AtomicReference<Boolean>(false);
	/**
	 * Activities handed out and not yet reported completed, failed or retried.
	 */
	private final Set<Activity> activeActivities = Collections.newSetFromMap(new ConcurrentHashMap<Activity, Boolean>());

	/**
	 * ActivityQueue is constructed by job, register with EventManager so we can know when activity begins or ends
	 *
	 * @param job the job whose activities are queued
	 */
	protected ActivityQueue(ActiveJob job) {
		this.job = job;
		// Receives activity events for every job and keeps only those whose job id matches.
		AnnotationProcessor.process(this);
	}

	/**
	 * Constructs queues for distributing activities to active workers. Must be called before adding or retrieving any
	 * activities!
	 *
	 * @param tokens      - The number of simultaneous tickets allowed to be handed out for a given WorkerType - set to <= 0 to
	 *                    disable tokens
	 * @param workerTypes - Types which this job needs to do its activities
	 */
	public void registerWorkerTypesNeeded(int tokens, WorkerType... workerTypes) {
		for (WorkerType workerType : workerTypes) {
			if (activityQueues.containsKey(workerType)) {
				log.error("WorkerType " + workerType + " already registered");
				continue;
			}
			// All listed types get the same token count, each with its own semaphore.
			activityQueues.put(workerType, new WorkerTypeActivityQueue(workerType, tokens));
		}
	}

	public void registerWorkerTypesNeeded(WorkerType... workerTypes) {
		// Zero tokens means no throttling.
		registerWorkerTypesNeeded(0, workerTypes);
	}

	public void add(Activity activity) {
		WorkerType workerType = activity.getExecutorType().getWorkerType();
		WorkerTypeActivityQueue queue = getQueueForWorkerType(workerType);
		if (queue == null) {
			return;
		}
		queue.add(activity);
		// New work is announced only for a started job.
		if (job.isStarted()) {
			EventMaster.get().publish(EventFactory.buildJobHasActivitiesEvent(job, workerType));
		}
	}

	public void addAll(Collection<Activity> activities) {
		// Collects the types so that one event goes out per worker type, not per activity.
		HashSet<WorkerType> writersWithOutstandingJobs = new HashSet<WorkerType>();
		for (Activity activity : activities) {
			WorkerType workerType = activity.getExecutorType().getWorkerType();
			WorkerTypeActivityQueue queue = getQueueForWorkerType(workerType);
			if (queue == null) {
				continue;
			}
			queue.add(activity);
			if (job.isStarted()) {
				writersWithOutstandingJobs.add(workerType);
			}
		}
		for (WorkerType workerTypesWithOutstandingJobs : writersWithOutstandingJobs) {
			EventMaster.get().publish(EventFactory.buildJobHasActivitiesEvent(job, workerTypesWithOutstandingJobs));
		}
	}

	private WorkerTypeActivityQueue getQueueForWorkerType(WorkerType workerType) {
		WorkerTypeActivityQueue queue = activityQueues.get(workerType);
		if (queue == null) {
			log.error(
					"This job " + job + " does not have an activity queue for " + (workerType == null ? "null" : workerType));
		}
		return queue;
	}

	protected List<WorkerType> getWorkerTypesNeeded() {
		// A copy, so callers cannot change the registered types.
		return new LinkedList<WorkerType>(activityQueues.keySet());
	}

	/**
	 * Return an activity or null if there isn't one
	 *
	 * @return the next activity, or null
	 */
	protected Activity getNextActivityForWorkerType(WorkerType workerType) {
		// Checked first, so a paused queue neither takes a token nor removes an activity.
		if (paused.get()) {
			return null;
		}
		WorkerTypeActivityQueue queue = getQueueForWorkerType(workerType);
		if (queue == null) {
			return null;
		}
		return queue.getNextActivity();
	}

	/**
	 * Pause the ActivityQueue, guaranteeing only that invocations of getNextActivityForWorkerType which occur AFTER this
	 * call will result in null. Note that invocations occurring at exactly the same time will likely still release work!
	 *
	 * @return true if we set pause
	 */
	public boolean pause() {
		// Returns false if the queue was already paused.
		return paused.compareAndSet(false, true);
	}

	/**
	 * Stops tracking activities of this job which were retried.
	 *
	 * @param event the retry event
	 */
	@EventSubscriber(eventClass = ActivityRetryEvent.class)
	public void onActivityRetryEvent(ActivityRetryEvent event) {
		if (event.getJobId() == job.getId()) {
			// A retried activity is replaced by a new one, so the old one no longer counts as
			// active.
			activeActivities.remove(event.getActivity());
		}
	}

	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(final ActivityCompletionEvent event) {
		if (event.getJobId() == job.getId()) {
			activeActivities.remove(event.getActivity());
		}
	}

	@EventSubscriber(eventClass = ActivityExceptionEvent.class)
	public void onActivityExceptionEvent(final ActivityExceptionEvent event) {
		if (event.getJobId() == job.getId()) {
			activeActivities.remove(event.getActivity());
		}
	}


	/**
	 * Release a single token for the given WorkerType. Note that the given type must have a queue previously registered,
	 * but if tokens were not enabled, this will simply return.
	 *
	 * @param workerType the type to release a token for
	 */
	public void addToken(WorkerType workerType) {
		getQueueForWorkerType(workerType).addToken();
	}

	public int getActiveActivitiesCount() {
		return activeActivities.size();
	}

	public boolean unpause() {
		// Only the call that clears the flag re-announces work, since workers that asked while
		// paused got null.
		boolean unpaused = paused.compareAndSet(true, false);
		if (unpaused) {
			for (Map.Entry<WorkerType, WorkerTypeActivityQueue> entry : activityQueues.entrySet()) {
				if (!entry.getValue().isEmpty()) {
					EventMaster.get().publish(EventFactory.buildJobHasActivitiesEvent(job, entry.getKey()));
				}
			}
		}
		return unpaused;
	}

	/**
	 * Stores the activities for a job
	 */
	private class WorkerTypeActivityQueue {

		private final Queue<Activity> activityQueue = new LinkedBlockingQueue<Activity>();
		/**
		 * With 2 tokens, two handouts succeed and a third returns null until addToken adds a
		 * permit.
		 */
		private final Semaphore semaphore;
		private final WorkerType workerType;

		/**
		 * @param workerType the type whose activities are stored
		 * @param tokens the number of tokens (each token is a PERMISSION to do activity) to make available for this
		 *               WorkerTypeActivityQueue. This can also be seen as how many Activities can be handed out before
		 *               another token has to be added. <p/>If the value is <= 0 (including 0), then no tokens will be used.
		 */
		private WorkerTypeActivityQueue(WorkerType workerType, int tokens) {
			this.workerType = workerType;
			// A count of zero or less leaves the semaphore null, which turns throttling off.
			if (tokens > 0) {
				this.semaphore = new Semaphore(tokens);
			} else {
				this.semaphore = null;
			}
		}

		/**
		 * Return an activity or null if there isn't one. Decrement number of tokens if there is an activity and the queue
		 * was constructed to use tokens.
		 */
		public Activity getNextActivity() {
			if (semaphore != null) {
				// The token is taken before polling; returning null here leaves the activity
				// queued.
				if (!semaphore.tryAcquire()) {
					log.info("THROTTLING: 0 tokens available: " + workerType);
					return null;
				} else {
					log.info("Not Throttling: " + semaphore.availablePermits() + " remain: " + workerType);
				}
			}
			Activity activity = activityQueue.poll();
			// On an empty queue the token is given back, so an empty poll does not use up
			// capacity.
			if (activity == null) {
				if (semaphore != null) {
					semaphore.release();
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug(String.format("Job %d handed out activity %d", job.getId(), activity.getId()));
				}
				// Announces further work after each handout so another worker gets assigned.
				if (activityQueue.size() > 0) {
					//more work remains, request another assignment
					EventMaster.get().publish(EventFactory.buildJobHasActivitiesEvent(job, workerType));
				}
				// Stays active until a completion, exception or retry event for this job removes
				// it. Its token comes back only through addToken.
				activeActivities.add(activity);
			}
			return activity;
		}

		public void add(Activity activity) {
			activityQueue.add(activity);
			if (log.isDebugEnabled()) {
				log.debug("Activity Added to ActivityQueue: JobId = " + job.getId() + " " + activity);
			}
		}

		private void addToken() {
			if (semaphore != null) {
				// Each call adds one permit, even above the initial count, since Semaphore sets no
				// upper bound. The event lets a waiting worker be assigned.
				semaphore.release();
				log.info("Un-Throttling: +1 token " + semaphore.availablePermits() + " available: " + workerType);
				EventMaster.get().publish(EventFactory.buildJobHasActivitiesEvent(job, workerType));
			}
		}

		public boolean isEmpty() {
			return activityQueue.isEmpty();
		}
	}


}
