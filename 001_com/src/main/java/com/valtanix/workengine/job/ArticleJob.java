package com.valtanix.workengine.job;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.nntp.ArticleActivityParameters;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.worker.WorkerType;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Retrieves a single Article Message by message id
 *
 */
public class ArticleJob extends AbstractJob {
	private static final Logger log = Logger.getLogger(ArticleJob.class);

	public ArticleJob(long jobId, String messageId) {
		super(jobId);

		// register worker types needed
		this.activityQueue.registerWorkerTypesNeeded(new WorkerType[] { WorkerType.NNTP });

		// build activity
		Activity a = MasterActivityProvider.getInstance().getActivity(ActivityType.ARTICLE,
		        new ArticleActivityParameters(this.getId(), messageId));
		// add to activity queue
		this.activityQueue.add(a);
		// Registers the annotated handlers; without this, no completion event ever reaches the
		// job.
		AnnotationProcessor.process(this);
	}

	@Override
	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(final ActivityCompletionEvent e) {
		if (e == null) {
			return;
		}
		// Completion events reach every subscribed job; without the id check, another job's result
		// would complete this one.
		if (this.getId() != e.getJobId()) {
			// the event isn't for us
			return;
		}
		// get activity
		Activity activity = e.getActivity();
		// Any ARTICLE completion ends the job as COMPLETE_SUCCESS; the activity's own success flag
		// is not consulted.
		if (activity.getType() == ActivityType.ARTICLE) {
			// get results
			this.results = activity.getResults();
			// job is complete.
			this.complete(JobState.COMPLETE_SUCCESS);
		} else {
			// This job only ever queues one ARTICLE activity, so any other type arriving under
			// this job id breaks that rule.
			throw new IllegalStateException(String.format(
			        "Received ActivityCompletionEvent for an activity I didn't create: job=%s activity=%s", this, activity));
		}
	}

	@Override
	@EventSubscriber(eventClass = ActivityExceptionEvent.class)
	public void onActivityExceptionEvent(final ActivityExceptionEvent e) {
		if (e == null || this.getId() != e.getJobId()) {
			// the event isn't for us
			return;
		}
		// An exception event for this job's activity marks the job failed; nothing is requeued.
		log.error("Activity Failed Event: " + e);
		this.complete(JobState.COMPLETE_FAILURE);
	}

	/**
	 * @see com.valtanix.workengine.job.ActiveJob#getType()
	 */
	@Override
	public JobType getType() {
		return JobType.ARTICLE;
	}

}
