package com.valtanix.workengine.job;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.nntp.model.Article;
import com.valtanix.common.OverviewRange;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.article.OverviewHeaderProcessActivityParameters;
import com.valtanix.workengine.activity.nntp.OverviewActivity;
import com.valtanix.workengine.activity.nntp.OverviewActivityParameters;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.event.events.ActivityRetryEvent;
import com.valtanix.workengine.event.events.content.FinishedProcessingArticlesEvent;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.progress.ProgressUnit;
import com.valtanix.workengine.worker.WorkerType;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * An {@link ActiveJob} which will retrieve and process overviews for a given
 * newsgroup. Can handle any size range of overviews for any newsgroup. Users
 * should call the start method to start the job. Ranges that have already been
 * downloaded for the newsgroup are skipped. The reported lower bound is never
 * below 0; the user can use the {@link #getLowerBound()} and
 * {@link #getUpperBound()} to make necessary adjustments.
 * 
 */
public class OverviewJob extends AbstractJob implements OverviewJobInterface {

	private static final Logger log = Logger.getLogger(OverviewJob.class);

	/**
	 * Batches cover at most 1000 articles inclusive, since each batch's low bound is its high
	 * bound minus 999. For example, an upper bound of 5000 gives a first batch of [4001,5000].
	 */
	private static final long MAX_OVERVIEW_BATCH_SIZE = 999l;

	private final Newsgroup newsgroup;
	private List<OverviewBoundarySet> overviewBoundarySets = null;
	private AtomicInteger boundarySetsProcessed = new AtomicInteger(0);

	private final long upperBound;
	private final long lowerBound;

	private final ProgressComponent progressComponent = new ProgressComponent(
			this, ProgressUnit.ARTICLES);

	private AtomicLong processedOverviewCount = new AtomicLong(0);

	/**
	 * Constructs a new OverviewJob. Users should call the start method in the
	 * newly construcuted job to start the job.
	 * 
	 * @param id
	 *            the id of this job
	 * @param newsgroupName
	 *            the name of the newsgroup to retrieve, process, and store
	 *            overviews for
	 * @param upperBound
	 *            highest overview to retrieve
	 * @param lowBound
	 *            low bound of overviews to retrieve
	 * @param newsgroupService
	 *            the {@link NewsgroupService} to be used to obtain the newsgroup
	 */
	public OverviewJob(final long id, final String newsgroupName,
			final long upperBound, final long lowBound,
			final NewsgroupService newsgroupService) {
		super(id);

		newsgroup = newsgroupService.getNewsgroup(newsgroupName);

		// NNTP is registered with a count of 5. NNTP tokens are handed back with addToken when
		// header processing completes, when an activity is requeued after an exception, and on
		// NNTP retries.
		activityQueue.registerWorkerTypesNeeded(5,
				new WorkerType[] { WorkerType.NNTP });
		activityQueue
				.registerWorkerTypesNeeded(new WorkerType[] { WorkerType.ARTICLE_PROCESSOR });

		// Only the stored, reported lower bound is clamped at 0; the batch splitting below works
		// from lowBound as passed in.
		final long tempLow = lowBound < 0 ? 0 : lowBound;

		this.upperBound = upperBound;
		this.lowerBound = tempLow;

		// When upperBound is below lowBound no sets are built and overviewBoundarySets stays null,
		// so start() completes the job at once.
		if (upperBound >= lowBound) {
			this.overviewBoundarySets = new LinkedList<OverviewBoundarySet>();

			// Splitting runs downward from upperBound, so the highest range is added first. For
			// upper 2500 and lower 0 the sets are [1501,2500], [501,1500] and [0,500], the last
			// one clamped to lowBound by Math.max.
			if ((upperBound - lowBound) > MAX_OVERVIEW_BATCH_SIZE) {
				long currentHighBound = upperBound;
				long currentLowBound = currentHighBound
						- MAX_OVERVIEW_BATCH_SIZE;

				do {
					overviewBoundarySets.add(new OverviewBoundarySet(
							currentLowBound, currentHighBound));
					log.debug(String.format("Built boundarySet[%d,%d]",
							currentLowBound, currentHighBound));
					currentHighBound = currentLowBound - 1;
					currentLowBound = Math.max(currentHighBound
							- MAX_OVERVIEW_BATCH_SIZE, lowBound);
					log.debug(String.format("Next boundarySet[%d,%d]",
							currentLowBound, currentHighBound));
				} while (currentHighBound >= lowBound);
			} else {
				// A difference of up to 999 fits in one set, so this single set can hold up to
				// 1000 articles.
				overviewBoundarySets
						.add(new OverviewBoundarySet(lowBound, upperBound));
			}

			final List<OverviewBoundarySet> alreadyDownloadedBoundarySets = new LinkedList<OverviewBoundarySet>();

			// Ranges already recorded on the newsgroup become boundary sets so they can be
			// subtracted from the requested ones.
			for (final OverviewRange overviewRange : newsgroup
					.getOverviewRangeSet()) {
				alreadyDownloadedBoundarySets.add(new OverviewBoundarySet(
						overviewRange.getLowBound(), overviewRange
								.getHighBound()));
			}

			/*
			 * Now prune the boundary sets to remove the areas we've already
			 * downloaded.
			 */
			overviewBoundarySets = OverviewBoundarySet.pruneBoundarySets(
					overviewBoundarySets, alreadyDownloadedBoundarySets);

			// Bounds are inclusive, so [501,1500] adds 1000. The denominator is set only when
			// something is left to fetch; if pruning removed every set it keeps its default.
			long total = 0;
			for (final OverviewBoundarySet boundaries : overviewBoundarySets) {
				total += boundaries.upper - boundaries.lower + 1;
				// One OVERVIEW activity per remaining set; the size of the pruned list is the
				// count the completion handler waits for.
				activityQueue.add(MasterActivityProvider.getInstance()
						.getActivity(
								ActivityType.OVERVIEW,
								new OverviewActivityParameters(id, newsgroup
										.getName(), boundaries.lower,
										boundaries.upper)));
			}

			if (total > 0) {
				progressComponent.setDenominator(total);
			}
		}

		// Registers the @EventSubscriber methods with the event bus, last so no event reaches the
		// job before its sets and queue are filled.
		AnnotationProcessor.process(this);
	}

	/**
	 * Starts doing work on this job and sends out events on progress. This
	 * method also handles the special case where this Job requires no work to
	 * be performed at all and marks it complete.
	 */
	@Override
	public void start() {
		super.start();

		// Progress is emitted before the empty check so listeners get an initial report even for a
		// job that completes at once.
		progressComponent.emit();

		if ((overviewBoundarySets == null)
				|| (overviewBoundarySets.size() == 0)) {
			/*
			 * the overview set is empty, which means there is no work to be
			 * done.
			 */
			complete(JobState.COMPLETE_SUCCESS);
		}
	}

	public JobType getType() {
		return JobType.OVERVIEW;
	}

	/**
	 * Republishes this job's finished-processing event as a content-processed event; events for
	 * other jobs are ignored.
	 */
	@EventSubscriber(eventClass = FinishedProcessingArticlesEvent.class)
	public void onFinishedProcessingArticles(
			final FinishedProcessingArticlesEvent event) {
		if (event.getActiveJobId() == getId()) {
			EventMaster
					.get()
					.publish(
							EventFactory.buildContentProcessedEvent(getId(),
									event.getBinaryParts(), event.getMessages(),
									event.getNewsgroup()));
		}
	}

	/**
	 * Completion is a counter over the pruned sets. Each batch adds one when its header processing
	 * finishes. When the count equals the number of sets, a final OVERVIEW_HEADER_PROCESS with the
	 * true flag is queued; its own completion pushes the count past the size and completes the
	 * job. With 3 sets, counts 1 and 2 do nothing, 3 queues the final step, 4 completes.
	 */
	@Override
	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(final ActivityCompletionEvent event) {
		if (event.getJobId() != getId()) {
			return;
		}

		switch (event.getActivity().getType()) {
		case OVERVIEW: {
			final OverviewActivity overviewActivity = (OverviewActivity) event
					.getActivity();

			if (overviewActivity.isSuccess()) {
				final Results batchResults = overviewActivity.getResults();

				if (batchResults == null) {
					log.error("THIS SHOULD NEVER HAPPEN ANY MORE!!!!!");
					// A successful batch without results returns its NNTP token and is counted
					// here as if its header processing had finished, so the tally can still reach
					// the set count.
					activityQueue.addToken(WorkerType.NNTP);

					final int localResult = boundarySetsProcessed
							.incrementAndGet();
					if (localResult == overviewBoundarySets.size()) {
						activityQueue.add(MasterActivityProvider.getInstance()
								.getActivity(
										ActivityType.OVERVIEW_HEADER_PROCESS,
										new OverviewHeaderProcessActivityParameters(
												getId(), newsgroup, true,
												progressComponent)));
					} else if (localResult > overviewBoundarySets.size()) {
						/*
						 * the final header processing has already been
						 * queued, so the job is done.
						 */
						complete(JobState.COMPLETE_SUCCESS);
					}
				} else {
					final Result<?> resultForField = batchResults
							.getResultForField(ResultField.XOVER_LINE);
					List<Article> xoverLineList = null;

					// xoverLineList stays null unless the result holds multiple entries, and only
					// those lines add to processedOverviewCount.
					if (resultForField.hasMultipleEntries()) {
						@SuppressWarnings("unchecked")
						final List<Article> tempList = ((MultipleResult<Article>) resultForField)
								.getResults();

						xoverLineList = tempList;
						processedOverviewCount.addAndGet(tempList.size());
					}

					final long groupHighArticleIndex = ((SingleResult<Long>) batchResults
							.getResultForField(ResultField.GROUP_HIGH_ARTICLE_INDEX))
							.getValue();
					final long groupLowArticleIndex = ((SingleResult<Long>) batchResults
							.getResultForField(ResultField.GROUP_LOW_ARTICLE_INDEX))
							.getValue();

					/*
					 * if this boundary contains the upper boundary of the
					 * requested overview range and that is near the top of
					 * the newsgroup, process its header data with only the
					 * low boundary of the batch.
					 */
					if ((groupHighArticleIndex == upperBound)
							&& (upperBound > (newsgroup.getHighArticleIndex() - 100))) {
						activityQueue
								.add(MasterActivityProvider.getInstance()
										.getActivity(
												ActivityType.OVERVIEW_HEADER_PROCESS,
												new OverviewHeaderProcessActivityParameters(
														getId(), newsgroup,
														xoverLineList,
														progressComponent,
														groupLowArticleIndex)));
					} else {
						activityQueue
								.add(MasterActivityProvider.getInstance()
										.getActivity(
												ActivityType.OVERVIEW_HEADER_PROCESS,
												new OverviewHeaderProcessActivityParameters(
														getId(), newsgroup,
														xoverLineList,
														progressComponent,
														groupLowArticleIndex,
														groupHighArticleIndex)));
					}
				}
			} else {
				// One failed overview batch fails the whole job.
				complete(JobState.COMPLETE_FAILURE);
			}

			break;
		}
		case OVERVIEW_HEADER_PROCESS:
			// The NNTP token is given back here, after header processing, including after the
			// final header step.
			activityQueue.addToken(WorkerType.NNTP);

			if (event.getActivity().isSuccess()) {
				log.debug("Activity was a success " + event.getActivity());
			} else {
				log.warn("Activity failed " + event.getActivity());
			}

			final int localResult = boundarySetsProcessed.incrementAndGet();

			if (localResult == overviewBoundarySets.size()) {
				activityQueue.add(MasterActivityProvider.getInstance()
						.getActivity(
								ActivityType.OVERVIEW_HEADER_PROCESS,
								new OverviewHeaderProcessActivityParameters(
										getId(), newsgroup, true,
										progressComponent)));
			} else if (localResult > overviewBoundarySets.size()) {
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
	protected void onComplete() {
		// Results are built only on success and hold the number of xover lines received in
		// multi-entry batches.
		if (getState() == JobState.COMPLETE_SUCCESS) {
			results = new Results();
			results.setResultForField(new SingleResult<Long>(
					processedOverviewCount.get(),
					ResultField.NUMBER_OF_PROCESSED_ARTICLES));
		}
	}

	@Override
	@EventSubscriber(eventClass = ActivityExceptionEvent.class)
	public void onActivityExceptionEvent(final ActivityExceptionEvent event) {
		if (getId() != event.getJobId()) {
			return;
		}

		// Each listed type is put back on the queue as the same activity and its NNTP token
		// returned; other types are only logged.
		switch (event.getActivity().getType()) {
		case OVERVIEW:
		case OVERVIEW_HEADER_PROCESS:
		case GROUP:
			activityQueue.add(event.getActivity());
			activityQueue.addToken(WorkerType.NNTP);
			break;
		default:
			log
					.warn("Unknown/unhandled activity for this job after a failed activity event: "
							+ event.getActivity());
			break;
		}
	}

	@Override
	public void onActivityRetryEvent(final ActivityRetryEvent event) {
		// The superclass handles the retry first; an NNTP token is then returned for this job's
		// NNTP activities.
		super.onActivityRetryEvent(event);

		if ((getId() == event.getJobId())
				&& (event.getActivity().getExecutorType().getWorkerType() == WorkerType.NNTP)) {
			activityQueue.addToken(WorkerType.NNTP);
		}
	}

	/**
	 * Getter for the upper, high bound for the range of overviews this job is
	 * retrieving.
	 * 
	 * @return upperBound for the range of overviews
	 */
	public long getUpperBound() {
		return upperBound;
	}

	/**
	 * Getter for the lower bound.
	 * 
	 * @return lowerBound for the range of overviews
	 */
	public long getLowerBound() {
		return lowerBound;
	}

}
