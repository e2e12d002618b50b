/*
 * Samples a newsgroup's posting dates by fetching small windows of overviews spread across its
 * article range and recording each fetched article's posted date into one SampledData. The
 * constructor builds the windows, queues one OVERVIEW activity per window and registers the event
 * handlers. The completion handler records dates and counts windows, completing the job once every
 * window has reported. Exception events for OVERVIEW put the same activity back on the queue. The
 * Results holding the SampledData are created up front, so dates recorded later are reached
 * through that same object.
 */
package com.valtanix.workengine.job;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.newsgroup.trend.PostDateAssociation;
import com.valtanix.browser.newsgroup.trend.SampledData;
import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.nntp.OverviewActivity;
import com.valtanix.workengine.activity.nntp.OverviewActivityParameters;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.worker.WorkerType;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * An {@link ActiveJob} which will sample overviews for a given newsgroup and
 * record the sampled data in the job results. A user should call
 * {@link #start()} to begin work done by this class.
 * 
 */
public class OverviewSampleJob extends AbstractJob {

	private static final Logger log = Logger
			.getLogger(OverviewSampleJob.class);

	private final Newsgroup newsgroup;
	private List<BoundarySet> boundarySets = null;
	private AtomicInteger boundarySetsProcessed = new AtomicInteger(0);

	private final SampledData sampledData;

	/**
	 * Width of each sampled window: a window runs from its start index to start plus this value.
	 */
	private static final int SAMPLE_RANGE = 10;

	public OverviewSampleJob(final long jobId, final String newsgroupName,
			final long sampleSize, final NewsgroupService newsgroupService) {
		super(jobId);

		newsgroup = newsgroupService.getNewsgroup(newsgroupName);

		activityQueue
				.registerWorkerTypesNeeded(new WorkerType[] { WorkerType.NNTP });

		log.debug("Sampling " + newsgroup.getName());
		sampledData = new SampledData(newsgroup.getName());
		sampledData.setSampleDate(Calendar.getInstance().getTime());

		results = new Results();
		results.setResultForField(new SingleResult<SampledData>(sampledData,
				ResultField.NEWSGROUP_SAMPLING));

		// Spacing between interior window starts, rounded from float division; for low 1000, high
		// 2000 and sampleSize 10, delta = round(1000 / 10.0) = 100.
		final long delta = Math.round((float) (newsgroup.getHighArticleIndex() - newsgroup
				.getLowArticleIndex()) / sampleSize);
		long articleIndexRange = newsgroup.getHighArticleIndex()
				- newsgroup.getLowArticleIndex();
		final long sampleBoundarySize = SAMPLE_RANGE;
		long currentStart = newsgroup.getLowArticleIndex();
		long currentEnd = newsgroup.getHighArticleIndex();

		boundarySets = new LinkedList<BoundarySet>();
		// The first and last windows of the group's range are added unconditionally, so at least
		// two activities are always queued.
		boundarySets.add(new BoundarySet(currentStart, currentStart
				+ sampleBoundarySize));

		boundarySets.add(new BoundarySet(currentEnd - sampleBoundarySize,
				currentEnd));

		// Interior windows are added only if the range can hold sampleSize windows; in the example
		// 1000 >= 10 * 10, so starts 1100, 1200 up to 1900 are added, 11 windows in all, while a
		// smaller range samples just the two ends.
		if (articleIndexRange >= (sampleSize * sampleBoundarySize)) {
			for (long l = 1; l < sampleSize; l++) {
				currentStart = newsgroup.getLowArticleIndex() + (l * delta);
				currentEnd = currentStart + sampleBoundarySize;

				boundarySets.add(new BoundarySet(currentStart, currentEnd));
			}
		}

		for (final BoundarySet boundaries : boundarySets) {
			activityQueue.add(MasterActivityProvider.getInstance().getActivity(
					ActivityType.OVERVIEW,
					new OverviewActivityParameters(jobId, newsgroup.getName(),
							boundaries.lower, boundaries.upper)));
		}

		AnnotationProcessor.process(this);
	}

	public JobType getType() {
		return JobType.OVERVIEW_SAMPLE;
	}

	@Override
	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(final ActivityCompletionEvent event) {
		if (event.getJobId() != getId()) {
			return;
		}

		switch (event.getActivity().getType()) {
		case OVERVIEW:
			final OverviewActivity overviewActivity = (OverviewActivity) event
					.getActivity();

			if (overviewActivity.isSuccess()) {
				final Results batchResults = overviewActivity.getResults();

				if (batchResults == null) {
					log
							.warn("Received 0 overviews for the requested range; unexpected behavior?");
				} else {
					final Result<?> resultForField = batchResults
							.getResultForField(ResultField.XOVER_LINE);

					// Every date from this batch is paired with the high article index the batch
					// reports.
					final long localBoundary = ((SingleResult<Long>) batchResults
							.getResultForField(ResultField.GROUP_HIGH_ARTICLE_INDEX))
							.getValue();

					List<Article> articles = null;

					if (resultForField.hasMultipleEntries()) {
						@SuppressWarnings("unchecked")
						final List<Article> tempList = ((MultipleResult<Article>) resultForField)
								.getResults();

						articles = tempList;
					}

					for (final Article article : articles) {
						sampledData
								.recordPost(new PostDateAssociation(
										localBoundary, article.getPostedDate()));
					}
				}
			}

			// Counts each OVERVIEW completion, successful or not, so the job completes with
			// success once completions reach the number of windows; a failed fetch records no
			// dates.
			if (boundarySetsProcessed.incrementAndGet() == boundarySets.size()) {
				complete(JobState.COMPLETE_SUCCESS);
			}

			break;

		default:
			break;
		}
	}

	public String getNewsgroupName() {
		return newsgroup.getName();
	}

	@Override
	@EventSubscriber(eventClass = ActivityExceptionEvent.class)
	public void onActivityExceptionEvent(final ActivityExceptionEvent event) {
		if (getId() != event.getJobId()) {
			return;
		}

		switch (event.getActivity().getType()) {
		case OVERVIEW:
			// The failed activity is requeued unchanged and is counted only when a later
			// completion event arrives for it.
			activityQueue.add(event.getActivity());
			break;
		default:
			log
					.warn("Unknown/unhandled activity for this job after a failed activity event: "
							+ event.getActivity());
			break;
		}
	}

	/**
	 * Lower and upper article indexes of one sampled window, passed unchanged to
	 * OverviewActivityParameters.
	 */
	private static class BoundarySet {
		public long upper;
		public long lower;

		public BoundarySet(final long lower, final long upper) {
			this.upper = upper;
			this.lower = lower;
		}
	}
}
