package com.valtanix.workengine.job;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.nntp.HeadActivityParameters;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.worker.WorkerType;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Retrieves a single Article 's HEADer block
 * 
 */
public class HeadJob extends AbstractJob {
	@SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(HeadJob.class);

	/**
	 * Construct the HeadJob with the given message id
	 * 
	 * @param jobId
	 *            the job id
	 * @param messageId
	 *            the message id for the desired article
	 */
	public HeadJob(long jobId, String messageId) {
		// One ARTICLE_HEAD activity on an NNTP worker makes up the whole job.
		super(jobId);

		// register worker types needed
		this.activityQueue.registerWorkerTypesNeeded(new WorkerType[] { WorkerType.NNTP });

		// build activity
		Activity a = MasterActivityProvider.getInstance().getActivity(ActivityType.ARTICLE_HEAD,
		        new HeadActivityParameters(this.getId(), messageId));

		// add to activity queue
		this.activityQueue.add(a);
		// register for events
		AnnotationProcessor.process(this);
	}

	@Override
	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(ActivityCompletionEvent e) {
		if (e == null) {
			return;
		}
		// Completion events reach every job; the id check keeps other jobs' results out.
		if (this.getId() != e.getJobId()) {
			// the event isn't for us
			return;
		}
		// get activity
		Activity activity = e.getActivity();
		if (activity.getType() == ActivityType.ARTICLE_HEAD) {
			// get results
			this.results = activity.getResults();
			// job is complete.
			this.complete(activity.isSuccess() ? JobState.COMPLETE_SUCCESS : JobState.COMPLETE_FAILURE);
		} else {
			// This job only queues one ARTICLE_HEAD activity, so any other type under this job id
			// breaks that rule.
			throw new IllegalStateException(String.format(
			        "Received ActivityCompletionEvent for an activity I didn't create: job=%s activity=%s", this, activity));
		}
	}

	@Override
	@EventSubscriber(eventClass = ActivityExceptionEvent.class)
	public void onActivityExceptionEvent(ActivityExceptionEvent e) {
		if (e == null || this.getId() != e.getJobId()) {
			// the event isn't for us
			return;
		}
		// TODO need to handle this
		throw new Error("Activity Failed Event: " + e);
	}

	/**
	 * @see com.valtanix.workengine.job.ActiveJob#getType()
	 */
	@Override
	public JobType getType() {
		return JobType.ARTICLE_HEAD;
	}
}
