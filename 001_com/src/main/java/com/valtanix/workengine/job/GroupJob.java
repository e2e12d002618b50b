package com.valtanix.workengine.job;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.nntp.GroupActivityParameters;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.worker.WorkerType;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * GroupJob is the representation of a GROUP Command, which selects a newsgroup for reading news. The string
 * parameter contains the name of the desired newsgroup.
 */
public class GroupJob extends AbstractJob {
	private static final Logger log = Logger.getLogger(GroupJob.class);

	/**
	 * The constructor
	 * 
	 * @param id
	 *            the job id
	 * @param jobTicket
	 *            job ticket for this job (unused)
	 * @param parameters
	 *            the name of the newsgroup
	 */
	public GroupJob(long id, int jobTicket, String parameters) {
		// jobTicket is not used; parameters is the newsgroup name handed to the GROUP activity.
		super(id);

		// register worker types needed
		this.activityQueue.registerWorkerTypesNeeded(new WorkerType[] { WorkerType.NNTP });
		// build group activity
		Activity a = MasterActivityProvider.getInstance().getActivity(ActivityType.GROUP,
		        new GroupActivityParameters(id, parameters));
		// add to activity queue
		this.activityQueue.add(a);

		// Registers the annotated completion handler; without it, the job never completes.
		AnnotationProcessor.process(this);
	}

	@Override
	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(final ActivityCompletionEvent e) {
		if (e == null) {
			return;
		}
		// Events are delivered to all jobs, so those with another job id are ignored.
		if (this.getId() != e.getJobId()) {
			return;
		}
		log.debug("Received completion event for job id " + getId());
		Activity activity = e.getActivity();
		// A successful GROUP completes the job with its results; a failed one fails it.
		if (activity.getType() == ActivityType.GROUP && activity.isSuccess()) {
			this.results = activity.getResults();
			this.complete(JobState.COMPLETE_SUCCESS);
		} else if (activity.getType() == ActivityType.GROUP) {
			this.complete(JobState.COMPLETE_FAILURE);
		}
	}

	@Override
	public void onActivityExceptionEvent(ActivityExceptionEvent e) {
		// TODO need to handle this
	}

	/**
	 * @see com.valtanix.workengine.job.ActiveJob#getType()
	 */
	@Override
	public JobType getType() {
		return JobType.GROUP;
	}
}
