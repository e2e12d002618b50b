/*
 * Posts one article through an NNTP worker and ends when that post activity reports back. The
 * constructor queues a single POST activity and registers the event handlers. A completion event
 * for this job finishes it as success or failure from the activity's own result, while an
 * exception event always fails it.
 */
package com.valtanix.workengine.job;

import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.nntp.PostActivityParameters;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.worker.WorkerType;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class PostJob extends AbstractJob {

	private static final Logger log = Logger.getLogger(PostJob.class);

	public PostJob(final long jobId, final Article article) {
		super(jobId);

		activityQueue
				.registerWorkerTypesNeeded(new WorkerType[] { WorkerType.NNTP });

		activityQueue.add(MasterActivityProvider.getInstance().getActivity(
				ActivityType.POST,
				new PostActivityParameters(getId(), article)));

		AnnotationProcessor.process(this);
	}

	@Override
	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(final ActivityCompletionEvent event) {
		if (event == null) {
			return;
		}

		if (getId() != event.getJobId()) {
			return;
		}

		final Activity activity = event.getActivity();

		// This job only ever queues a POST activity, so any other type arriving under its id is
		// treated as an inconsistent state and thrown.
		if (activity.getType() != ActivityType.POST) {
			throw new IllegalStateException(
					String
							.format(
									"Received ActivityCompletionEvent for an activity I didn't create: job=%s activity=%s",
									this, activity));
		}

		// The job's final state mirrors the activity's outcome; this handler queues no retry.
		complete(activity.isSuccess() ? JobState.COMPLETE_SUCCESS : JobState.COMPLETE_FAILURE);

	}

	@Override
	@EventSubscriber(eventClass = ActivityExceptionEvent.class)
	public void onActivityExceptionEvent(final ActivityExceptionEvent event) {
		if (event == null) {
			return;
		}

		if (getId() != event.getJobId()) {
			return;
		}

		// An exception event for this job's activity marks the job failed; nothing is requeued.
		log.error("Activity Failed Event: " + event);
		complete(JobState.COMPLETE_FAILURE);
	}

	public JobType getType() {
		return JobType.POST;
	}

}
