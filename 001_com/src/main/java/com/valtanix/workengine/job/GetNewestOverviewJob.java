package com.valtanix.workengine.job;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.article.OverviewHeaderProcessActivityParameters;
import com.valtanix.workengine.activity.nntp.GroupActivity;
import com.valtanix.workengine.activity.nntp.GroupActivityParameters;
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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Retrieves all the new Article data for a particular newsgroup
 * 
 * Runs GROUP, OVERVIEW and OVERVIEW_HEADER_PROCESS activities
 * 
 */
public class GetNewestOverviewJob extends AbstractJob implements OverviewJobInterface {

	/**
	 * The arithmetic below treats article numbers as inclusive ranges and never lets them go below
	 * 0.
	 */
	private static final Logger log = Logger.getLogger(OverviewJob.class);

	/**
	 * Applies only when no article has been retrieved yet for this newsgroup.
	 */
	static final int INITIAL_FETCH_QUANTITY = 25000;
	/**
	 * Bounds are inclusive, so each OVERVIEW batch spans up to 1000 article numbers.
	 */
	private static final long MAX_OVERVIEW_BATCH_SIZE = 999;

	private final Newsgroup newsgroup;
	/**
	 * This stays null until GROUP completes; the completion counting below calls size() on it.
	 */
	private List<BoundarySet> boundarySets = null;
	private long highestRetrievedArticle;
	private AtomicInteger boundarySetsProcessed = new AtomicInteger(0);
	private long upperBound = -1;
	private long lowerBound = -1;

	private final ProgressComponent progressComponent;
	private AtomicLong processedOverviewCount;

	/**
	 * GROUP runs first; its completion fixes the range and queues the OVERVIEW batches.
	 */
	public GetNewestOverviewJob(long jobId, String newsgroupName, NewsgroupService newsgroupService) {
		super(jobId);
		progressComponent = new ProgressComponent(this, ProgressUnit.ARTICLES);
		processedOverviewCount = new AtomicLong(0);

		// Retrieve the Newsgroup
		newsgroup = newsgroupService.getNewsgroup(newsgroupName);

		// register worker types needed
		this.activityQueue.registerWorkerTypesNeeded(5, new WorkerType[] { WorkerType.NNTP });

		this.activityQueue.registerWorkerTypesNeeded(new WorkerType[] { WorkerType.ARTICLE_PROCESSOR });

		// retrieve the highest retrieved article for the newsgroup so far...
		highestRetrievedArticle = newsgroup.getHighestedRetrievedIndex();

		// Build the initial activity to do (basically a GROUP command)
		Activity a = MasterActivityProvider.getInstance().getActivity(ActivityType.GROUP,
		        new GroupActivityParameters(jobId, newsgroupName));
		// add to activity queue
		this.activityQueue.add(a);
		// Register to listen for events
		AnnotationProcessor.process(this);
	}

	/**
	 * Only this job's processed articles are forwarded as a content-processed event.
	 */
	@EventSubscriber(eventClass = FinishedProcessingArticlesEvent.class)
	public void onFinishedProcessingArticles(final FinishedProcessingArticlesEvent e) {
		if (e.getActiveJobId() != getId()) {
			// It isn't for us
			return;
		}

		// Pass the processed articles on as a content processed event
		EventMaster.get().publish(
		        EventFactory.buildContentProcessedEvent(getId(), e.getBinaryParts(), e.getMessages(), e.getNewsgroup()));

	}

	public String getNewsgroupName() {
		return newsgroup.getName();
	}

	@Override
	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(ActivityCompletionEvent e) {
		if (e.getJobId() != this.getId()) {
			// the event isn't for us
			return;
		}

		switch (e.getActivity().getType()) {
			case GROUP:
				this.activityQueue.addToken(WorkerType.NNTP); // Unlock the already locked token for this activity
				// get GroupActivity
				GroupActivity groupActivity = (GroupActivity) e.getActivity();
				// retrieve upper and lower bounds from results object
				upperBound = (Long) ((SingleResult) groupActivity.getResults().getResultForField(
				        ResultField.GROUP_HIGH_ARTICLE_INDEX)).getValue();

				if (this.highestRetrievedArticle > 0) {
					// Resumes just after the last stored article, so a highest of 1200 gives 1201.
					lowerBound = this.highestRetrievedArticle + 1;
				} else {// this is the first time, so get at most INITIAL_FETCH_QUANTITY of them

					long tempLowerBound = (Long) ((SingleResult) groupActivity.getResults().getResultForField(
					        ResultField.GROUP_LOW_ARTICLE_INDEX)).getValue();
					long calculatedLower = upperBound - INITIAL_FETCH_QUANTITY;
					// On a first fetch with high 100000 and low 10, the span 99990 exceeds 25000,
					// so lowerBound is 75000. With high 20000 and low 10, lowerBound is 10.
					lowerBound = upperBound - tempLowerBound > INITIAL_FETCH_QUANTITY ? calculatedLower : tempLowerBound;
				}

				// The computed bound is clamped at 0 so a negative article number is never
				// requested.
				if (lowerBound < 0) {
					lowerBound = 0;
				}

				// cap the number of articles retrieved at 200k
				if (upperBound - lowerBound > 200000) {
					String err = String
					        .format(
					                "Getting newest articles since last update from group %s would retrieve %d articles.  Reducing to %d.  Original upperBound = %d, lowerBound = %d.  New lowerBound = %d",
					                this.newsgroup.getName(), (upperBound - lowerBound), 200000, upperBound, lowerBound,
					                upperBound - 200000);
					log.warn(err);
					List<String> params = new LinkedList<String>();
					params.add(String.format("%d", upperBound - lowerBound));
					params.add(String.format("%d", 200000));
					EventMaster.get().publish(
					        EventFactory.buildJobNotificationEvent(this, "newest_articles_too_large",
					                Collections.singletonList(this.newsgroup.getName()), "newest_articles_too_large_details", params,
					                "INFO"));

					// Only the newest 200000 are kept. For upper 500000 and lower 100000,
					// lowerBound becomes 300000.
					lowerBound = upperBound - 200000;
				}

				// check lowerBound
				if (upperBound < lowerBound) {
					this.complete(JobState.COMPLETE_SUCCESS); // There's already the newest articles...
				} else {
					// The range is inclusive, so 1201..1300 counts as 100 articles.
					this.progressComponent.setDenominator((upperBound - lowerBound) + 1); // inclusive...
					long tmpUpperBound;
					long tmpLowerBound;
					// build overview activities
					this.boundarySets = new LinkedList<BoundarySet>();

					if (upperBound - lowerBound > MAX_OVERVIEW_BATCH_SIZE) {
						// split the range into batches, starting from the newest articles
						tmpUpperBound = upperBound;
						tmpLowerBound = upperBound - MAX_OVERVIEW_BATCH_SIZE;

						// Batches are built from the newest article down. For upper 3000 and lower
						// 1000 they are [2001,3000], [1001,2000] and [1000,1000]. The first lower
						// bound needs no clamp because the range is wider than
						// MAX_OVERVIEW_BATCH_SIZE.
						do {
							boundarySets.add(new BoundarySet(tmpLowerBound, tmpUpperBound));
							log.debug(String.format("Built boundarySet[%d,%d]", tmpLowerBound, tmpUpperBound));
							tmpUpperBound = tmpLowerBound - 1;
							// The last batch is clamped to lowerBound so that no article below the
							// range is requested.
							tmpLowerBound = Math.max(tmpUpperBound - MAX_OVERVIEW_BATCH_SIZE, lowerBound);
							log.debug(String.format("Next boundarySet[%d,%d]", tmpLowerBound, tmpUpperBound));
						} while (tmpUpperBound >= lowerBound);
					} else {
						boundarySets.add(new BoundarySet(lowerBound, upperBound));
					}

					// queue an overview activity for each set
					for (BoundarySet boundarySet : boundarySets) {
						Activity a = MasterActivityProvider.getInstance().getActivity(
						        ActivityType.OVERVIEW,
						        new OverviewActivityParameters(this.getId(), this.newsgroup.getName(), boundarySet.lower,
						                boundarySet.upper));
						this.activityQueue.add(a);
					}
				}
				break;

			case OVERVIEW:
				OverviewActivity overviewActivity = (OverviewActivity) e.getActivity();
				if (overviewActivity.isSuccess()) {
					Results results = overviewActivity.getResults();// get activity result

					if (results == null) {// nothing present, log error
						log.error("THIS SHOULD NEVER HAPPEN ANY MORE!!!!!");
						this.activityQueue.addToken(WorkerType.NNTP);
						// A batch with no results still counts toward the total, so the final
						// header process and completion are still reached.
						int processed = boundarySetsProcessed.incrementAndGet();
						if (processed == boundarySets.size()) {
							Activity a = MasterActivityProvider.getInstance().getActivity(ActivityType.OVERVIEW_HEADER_PROCESS,
							        new OverviewHeaderProcessActivityParameters(getId(), this.newsgroup, true, this.progressComponent));
							this.activityQueue.add(a);
						} else if (processed > boundarySets.size()) {
							complete(JobState.COMPLETE_SUCCESS);
						}
					} else {
						Result result = results.getResultForField(ResultField.XOVER_LINE);

						List<Article> xoverLines = null;
						if (result.hasMultipleEntries()) {
							// get xover lines from results
							xoverLines = ((MultipleResult) result).getResults();

							// Lines are counted only when several are present; otherwise
							// xoverLines stays null and is passed on as null.
							this.processedOverviewCount.addAndGet(xoverLines.size());

						}

						// retrieve the upper bound and lower bound for this activity from the results object
						long overviewUpperBound = (Long) ((SingleResult) results
						        .getResultForField(ResultField.GROUP_HIGH_ARTICLE_INDEX)).getValue();
						long overviewLowerBound = (Long) ((SingleResult) results
						        .getResultForField(ResultField.GROUP_LOW_ARTICLE_INDEX)).getValue();

						// NOTE: the bounds are read from the activity's results, since the activity parses the
						// overview response.

						// if upper limit is reached; add a header processor...
						if (overviewUpperBound == this.upperBound) {
							Activity a = MasterActivityProvider.getInstance().getActivity(
							        ActivityType.OVERVIEW_HEADER_PROCESS,
							        new OverviewHeaderProcessActivityParameters(getId(), this.newsgroup, xoverLines, this.progressComponent,
							                overviewLowerBound));
							this.activityQueue.add(a);
						} else {
							Activity a = MasterActivityProvider.getInstance().getActivity(
							        ActivityType.OVERVIEW_HEADER_PROCESS,
							        new OverviewHeaderProcessActivityParameters(getId(), this.newsgroup, xoverLines, this.progressComponent,
							                overviewLowerBound, overviewUpperBound));
							this.activityQueue.add(a);
						}

					}
				} else {
					// A failed OVERVIEW fails the whole job at once.
					this.complete(JobState.COMPLETE_FAILURE);
				}
				break;

			case OVERVIEW_HEADER_PROCESS:
				this.activityQueue.addToken(WorkerType.NNTP);
				// Log this
				if (e.getActivity().isSuccess()) {
					log.debug("Activity was a success " + e.getActivity());
				} else {
					log.warn("Activity failed " + e.getActivity());
				}
				// Each header process adds one to the count. When the count equals
				// boundarySets.size(), one final header process with the true flag is queued, and
				// its completion pushes the count past size() and completes the job. With 3
				// batches, the third completion queues the final one and the fourth completes the
				// job.
				int processed = boundarySetsProcessed.incrementAndGet();
				if (processed == boundarySets.size()) {
					// ok, we've processed all the sets, let's put the blank overview header processholder
					Activity a = MasterActivityProvider.getInstance().getActivity(ActivityType.OVERVIEW_HEADER_PROCESS,
					        new OverviewHeaderProcessActivityParameters(getId(), this.newsgroup, true, this.progressComponent));
					this.activityQueue.add(a);
				} else if (processed > boundarySets.size()) {
					// the final header process is done, so the job is finished
					complete(JobState.COMPLETE_SUCCESS);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onComplete() {
		// Results are set only on success, holding the count of overview lines summed across all
		// batches.
		if (this.getState() == JobState.COMPLETE_SUCCESS) {
			this.results = new Results();
			results.setResultForField(new SingleResult<Long>(processedOverviewCount.get(),
			        ResultField.NUMBER_OF_PROCESSED_ARTICLES));
		}
	}

	@Override
	@EventSubscriber(eventClass = ActivityExceptionEvent.class)
	public void onActivityExceptionEvent(final ActivityExceptionEvent e) {
		if (this.getId() != e.getJobId()) {
			// the event isn't for us
			return;
		}

		// NOT SURE how to fail permanently yet...
		// switch activity type
		switch (e.getActivity().getType()) {
			// Failed activities go to the back of the queue and release their NNTP token so they
			// can run again.
			case GROUP:
			case OVERVIEW:
			case OVERVIEW_HEADER_PROCESS:
				// add activity to back of queue
				this.activityQueue.add(e.getActivity());
				// unlock the lock on the activity
				this.activityQueue.addToken(WorkerType.NNTP);
				break;
			default:
				log
				        .warn("Unknown/unhandled activity for this job after a failed activity event: "
				                + e.getActivity());
		}
	}

	@Override
	public void onActivityRetryEvent(ActivityRetryEvent e) {
		// Base handling runs first; NNTP activities of this job also get their token back.
		super.onActivityRetryEvent(e);
		if (getId() == e.getJobId()) {
			if (e.getActivity().getExecutorType().getWorkerType() == WorkerType.NNTP) {
				this.activityQueue.addToken(WorkerType.NNTP);
			}
		}
	}

	/**
	 * Inclusive article-number range of one OVERVIEW request.
	 */
	private static class BoundarySet {

		public long upper;
		public long lower;

		public BoundarySet(long lower, long upper) {
			this.upper = upper;
			this.lower = lower;
		}
	}

	/**
	 * @see com.valtanix.workengine.job.ActiveJob#getType()
	 */
	@Override
	public JobType getType() {
		return JobType.NEWEST_OVERVIEW;
	}

	@Override
	public long getUpperBound() {
		return this.upperBound;
	}

	@Override
	public long getLowerBound() {
		return this.lowerBound;
	}
}
