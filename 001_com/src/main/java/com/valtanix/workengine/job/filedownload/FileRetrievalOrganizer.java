/*
 * Runs one download job's retrieval. It seeds a helper with the build sheet's missing parts and
 * files, queues activities for the worker to poll, and reacts to bus events carrying its job id.
 * Article completions advance article progress and may return decode activities from the helper.
 * Decode completions record their outcome and, once the helper reports nothing outstanding,
 * publish a retrieval-complete event. Progress is a parent component with article and file-decode
 * children, given sibling weights 19 and 1. Construction subscribes it to the event bus, start()
 * queues the initial work, and stop() unsubscribes.
 */
package com.valtanix.workengine.job.filedownload;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.filedownload.AttachmentDecodeActivity;
import com.valtanix.workengine.activity.filedownload.FileDecodeActivity;
import com.valtanix.workengine.activity.filedownload.MimeDecodeActivity;
import com.valtanix.workengine.activity.nntp.ArticleActivity;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityReplacedEvent;
import com.valtanix.workengine.event.events.filedownload.FileDownloadRequestEvent;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.progress.ProgressComponentType;
import com.valtanix.workengine.progress.ProgressUnit;
import com.valtanix.workengine.progress.ProgressableObject;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class FileRetrievalOrganizer implements FileDownloadActivityProvider, ProgressableObject {
	private static final Logger log = Logger
			.getLogger(FileRetrievalOrganizer.class);
	private final long jobId;
	private final FileRetrievalBuildSheet buildSheet;
	/**
	 * Thread-safe queue filled from event handlers and start(), and drained without blocking by
	 * getNextActivity.
	 */
	private LinkedBlockingQueue<Activity> activityQueue = new LinkedBlockingQueue<Activity>();
	private final ProgressComponent progressComponent;
	private final ProgressComponent articleDownloadProgressComponent;
	private final ProgressComponent fileDecodeProgressComponent;
	private RetrievalFileHelper helper;

	public FileRetrievalOrganizer(FileRetrievalBuildSheet buildSheet, long jobId) {
		log.debug(String.format(
				"FileRetrievalOrganizer(buildSheet=%s, jobid=%d", buildSheet,
				jobId));
		// The helper tracks outstanding parts, files and activities for this job and builds
		// follow-up activities.
		this.helper = new RetrievalFileHelper(jobId);
		this.jobId = jobId;
		this.buildSheet = buildSheet;
		// Don't bother trying to do anything. There were no parts to download
		// and this job is complete
		if (buildSheet.getMissingParts().isEmpty()
				&& buildSheet.getMissingFiles().isEmpty()) {
			log.debug("buildSheet missing parts and files are both empty.");
		} else {
			log.debug("missing parts and/or files");
			helper.addAllBinaryPartsAwaitingRetrieval(buildSheet
					.getMissingParts());
			helper.addAllBinaryFilesAwaitingRetrieval(buildSheet
					.getMissingFiles());
		}
		this.fileDecodeProgressComponent = new ProgressComponent(this,
				ProgressUnit.FILES, ProgressComponentType.DOWNLOAD_JOB_DECODE);
		// Starts from files already decoded; e.g. 2 of 5 files already present shows 2/5.
		this.fileDecodeProgressComponent.setDenominator(buildSheet
				.getTotalNumberOfFiles());
		this.fileDecodeProgressComponent.setNumerator(buildSheet
				.getExistingBinaryFiles().size());
		this.fileDecodeProgressComponent.setWeightSiblings(1);

		this.articleDownloadProgressComponent = new ProgressComponent(this,
				ProgressUnit.ARTICLES,
				ProgressComponentType.DOWNLOAD_JOB_ARTICLE);
		this.articleDownloadProgressComponent.setDenominator(buildSheet
				.getTotalNumberOfParts());
		// Parts already spooled or decoded count as done; e.g. 30 expected parts with 4 missing
		// starts at 26/30.
		this.articleDownloadProgressComponent.setNumerator(buildSheet
				.getTotalNumberOfParts()
				- buildSheet.getMissingParts().size());
		this.articleDownloadProgressComponent.setWeightSiblings(19);

		this.progressComponent = new ProgressComponent(this,
				ProgressUnit.PERCENT,
				ProgressComponentType.DOWNLOAD_JOB_RETRIEVAL);
		this.progressComponent.addChildComponents(
				this.articleDownloadProgressComponent,
				this.fileDecodeProgressComponent);

		// Registers the annotated handlers, so events can arrive before start() is called.
		AnnotationProcessor.process(this);

	}

	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(ActivityCompletionEvent event) {
		// Events are published bus-wide, so each handler ignores other jobs' events.
		if (event.getJobId() != jobId)
			return;
		switch (event.getActivity().getType()) {
		case ARTICLE_BODY:
		case ARTICLE:
			ArticleActivity articleActivity = (ArticleActivity) event
					.getActivity();
			String messageId = articleActivity.getMessageId();
			long fileId = articleActivity.getId();
			// Counted whether or not the download succeeded, so the bar can reach its denominator
			// even with failures.
			this.articleDownloadProgressComponent.incrementNumerator(1);

			Results results = null;
			if (event.getActivity().isSuccess()
					&& articleActivity.getResults() != null) {
				results = articleActivity.getResults();
			} else {
				log.warn("Received an article body complete event that was not successful or had no results -- recovery may be required: "
						+ articleActivity);
				// A failed article still goes to the helper with null results, so its accounting
				// can move past that part.
				helper.setError(messageId, "ERROR: " + event.getDescription());
			}
			Collection<Activity> activitiesToQueue = helper
					.receivedBodyForMessageId(messageId, results, buildSheet,
							fileId);

			int initialQueueSize = activitiesToQueue.size();

			// The provider-has-new-activities event is published only when the helper actually
			// produced work.
			if (initialQueueSize > 0) {
				activityQueue.addAll(activitiesToQueue);
				EventMaster.get().publish(
						EventFactory
								.buildActivityProviderHasNewActivitiesEvent(
										jobId, this));
			}
			break;
		case FILE_DECODE_ATTACHMENT:
			AttachmentDecodeActivity attachmentDecodeActivity = (AttachmentDecodeActivity) event
					.getActivity();
			// Unlike FILE_DECODE and MIME_DECODE, an attachment decode moves decode progress only
			// on success.
			if (attachmentDecodeActivity.isSuccess()) {
				helper.decodedFileWithActivity(
						attachmentDecodeActivity.getBinaryFile(),
						attachmentDecodeActivity.getAttachmentName(),
						attachmentDecodeActivity.getId());
				this.fileDecodeProgressComponent.incrementNumerator(1);
			}

			if (isComplete()) {
				this.fileDecodeProgressComponent.finish();
				EventMaster.get().publish(
						EventFactory.buildFileRetrievalCompleteEvent(jobId,
								this));
			}
			break;
		case FILE_DECODE:
			final FileDecodeActivity decodeActivity = (FileDecodeActivity) event
					.getActivity();

			log.info("Received a file decode completionEvent: "
					+ decodeActivity.getFinishedFile().getName());
			this.fileDecodeProgressComponent.incrementNumerator(1);
			if (decodeActivity.isSuccess()) {
				FileDownloadFile finishedFile = decodeActivity
						.getFinishedFile();
				helper.decodedFileWithActivity(finishedFile, event.getActivity()
						.getId());
			} else {
				helper.decodeActivityFailed(event.getActivity().getId());
				// With recovery on, a decode failure raises no job exception, since par2 repair
				// may still rebuild the file.
				if (!buildSheet.isRecoverFiles()) {
					EventMaster.get().publish(
							EventFactory.buildInternalJobExceptionEvent(jobId,
									String.format("File Decode Failure"), null));
				}
			}
			if (isComplete()) {
				this.fileDecodeProgressComponent.finish();
				EventMaster.get().publish(
						EventFactory.buildFileRetrievalCompleteEvent(jobId,
								this));
			}
			break;
		case MIME_DECODE:
			final MimeDecodeActivity mimeDecodeActivity = (MimeDecodeActivity) event
					.getActivity();
			this.fileDecodeProgressComponent.incrementNumerator(1);
			if (mimeDecodeActivity.isSuccess()) {
				helper.decodedFileWithActivity(
						mimeDecodeActivity.getBinaryFile(),
						mimeDecodeActivity.getId());
				// The source binary and every file it yields are recorded against the same
				// activity id.
				for (FileDownloadFile decodedFile : mimeDecodeActivity
						.getFinishedFiles()) {
					helper.decodedFileWithActivity(decodedFile,
							mimeDecodeActivity.getId());
				}
			} else {
				helper.decodeActivityFailed(mimeDecodeActivity.getId());
				if (!buildSheet.isRecoverFiles()) {
					EventMaster.get().publish(
							EventFactory.buildInternalJobExceptionEvent(jobId,
									String.format("File Decode Failure"), null));
				}
			}
			// As for a file decode, completion is checked after a failed MIME decode too.
			if (isComplete()) {
				this.fileDecodeProgressComponent.finish();
				EventMaster.get().publish(
						EventFactory.buildFileRetrievalCompleteEvent(jobId,
								this));
			}
			break;
		}
	}

	@EventSubscriber(eventClass = ActivityReplacedEvent.class)
	public void onActivityReplacedEvent(ActivityReplacedEvent event) {
		log.debug("Activity Replaced Event Received");
		if (event.getJobId() != jobId)
			return;
		helper.replaceRequestedDownloadsActivity(event.getReplacedActivity(),
				event.getNewActivity());
	}

	public Activity getNextActivity() {
		// Returns null when nothing is queued.
		Activity activity = activityQueue.poll();
		log.debug(String.format("Returning %s from getNextActivity", activity));
		return activity;
	}

	public boolean isComplete() {
		return helper.isNotWaitingOnFilesOrActivities();
	}

	@EventSubscriber(eventClass = FileDownloadRequestEvent.class)
	public void onFileDownloadRequestEvent(FileDownloadRequestEvent event) {
		if (event.getJobId() != jobId)
			return;
		pushBodyActivitiesIntoQueue(helper.fileDownloadRequested(buildSheet,
				event.getBinaryFile()));
	}

	/**
	 * Synchronized so concurrent calls publish in step with their own additions. An empty queue
	 * after adding publishes retrieval-complete, e.g. start() with no pending decodes and no
	 * missing parts.
	 */
	private synchronized void pushBodyActivitiesIntoQueue(
			Collection<Activity> bodyActivities) {
		for (Activity a : bodyActivities) {
			activityQueue.add(a);
		}
		if (activityQueue.isEmpty()) {
			log.debug("activityQueue is empty");
			EventMaster.get().publish(
					EventFactory.buildFileRetrievalCompleteEvent(jobId, this));
		} else {
			log.debug("activityQueue size = " + activityQueue.size());
			EventMaster.get().publish(
					EventFactory.buildActivityProviderHasNewActivitiesEvent(
							jobId, this));
		}
	}

	/**
	 * Decode activities go into the queue first, so they are handed out ahead of the article body
	 * downloads.
	 */
	public void start() {
		log.debug("Start");
		List<Activity> decodeActivities = helper
				.getPendingFileDecodeActivities(buildSheet);
		for (Activity activity : decodeActivities) {
			activityQueue.add(activity);
		}
		pushBodyActivitiesIntoQueue(helper.generateBodyActivities(buildSheet
				.getMissingParts()));
	}

	public void stop() {
		log.debug("Stop");
		// Unsubscribes the handlers; without it, this object keeps receiving bus events.
		AnnotationProcessor.unprocess(this);
	}

	public ProgressComponent getProgressComponent() {
		return progressComponent;
	}

	public int getActivityQueueDepth() {
		return activityQueue.size();
	}

	public int getBinaryPartsAwaitingRetrievalDepth() {
		return helper.getBinaryPartsAwaitingRetrievalDepth();
	}

	public List<File> getDownloadedFiles() {
		return helper.getResultFiles();
	}
}
