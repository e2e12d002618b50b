/*
 * Keeps the state behind one newsgroup's get-more bar: the newsgroup loaded by name, its overview
 * ranges as a descending list of MessageRange, a pixel Selection the user drags, and a pixel
 * Progression drawn while a fetch runs. Both regions are measured from 0 to pictureMaxX, with
 * higher article numbers toward 0. populateContent and populateLatestContent build an overview
 * job, hand it to registered listeners and submit it. EventBus callbacks for that job then build
 * and update the progression, and on completion they clear it and rebuild the ranges. Sampling
 * started by init comes back through a listener that stores the data and builds a post-date
 * estimator; completion, progress and sampling signals are posted to the GUI thread.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.content.ContentDisplayModel;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.trend.PostDateEstimator;
import com.valtanix.browser.newsgroup.trend.SampledData;
import com.valtanix.browser.newsgroup.trend.SampledDataEvent;
import com.valtanix.browser.newsgroup.trend.SimplePostDateEstimator;
import com.valtanix.common.OverviewRange;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.GetNewestOverviewJobParameters;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.OverviewJobInterface;
import com.valtanix.workengine.job.OverviewJobParameters;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Model for the newsgroup header displayed while fetching messages.
 *
 */
public class GetMoreBarModel extends QObject implements SignalManager, NewsgroupProvider {

	/**
	 * How many messages to fetch from the newsfeed the first half of a get more fetch
	 */
	public static final int FETCH_CAP = 10000;
	
	/**
	 * A logger.
	 */
	private static final Logger log=Logger.getLogger(GetMoreBarModel.class);

	/**
	 * A map to keep track of what newsgroups this class creates.
	 */
	private static final Map<String,Integer> newsgroupCounts=new HashMap<String,Integer>();
	
	/**
	 * A global lock to sequence calls that may modify newsgroupCounts
	 */
	private static final ReentrantLock newsgroupCountsLock=new ReentrantLock();
	
	/**
	 * Emitted on the GUI thread with the new data once a SampledDataEvent names this model's
	 * newsgroup.
	 */
	public final QSignalEmitter.Signal1<SampledData> newsgroupSampled = new QSignalEmitter.Signal1<SampledData>();

	/**
	 * Emitted on the GUI thread after a tracked job completes, and after each progress update that
	 * finds a progression.
	 */
	public final QSignalEmitter.Signal0 dataChanged = new QSignalEmitter.Signal0();
	
	/**
	 * Signal to tell listeners a get more task has started.
	 */
	public final QSignalEmitter.Signal0 getMoreTaskStarted = new QSignalEmitter.Signal0();
	
	/**
	 * Signal to tell listeners the get more progress has changed.
	 */
	public final QSignalEmitter.Signal0 getMoreTaskProgressing = new QSignalEmitter.Signal0();
	
	/**
	 * Signal to tell listeners the get more task has completed.
	 */
	public final QSignalEmitter.Signal0 getMoreTaskFinished = new QSignalEmitter.Signal0();
	
	/**
	 * Local copy of the <code>ActiveJobService</code>
	 */
	private final ActiveJobService activeJobService;

	//Range management operations.
	private final Vector<MessageRange> messageRanges;
	
	/**
	 * Registered with the newsgroup service by connectSignals during construction and unregistered
	 * by disposed.
	 */
	private final NewsgroupSampledEventListener newsgroupSampledListener;

	/**
	 * This is used to provide a each model with a unique instance identifier to enable debugging.
	 */
	private final int newsgroupId;
	
	/**
	 * Replaced on each update and refreshNewsgroup, so getNewsgroup can return a different
	 * instance over time.
	 */
	private Newsgroup newsgroup;

	/**
	 * A refection of the range the user potentially wants to retrieve.
	 */
	private Selection selection;

	/**
	 * Used for drawing the range the app is currently fetching.
	 */
	private Progression progression;

	/**
	 * Null while idle. It is set to -1 when the first progress event builds a progression and
	 * reset to null by clearProgress.
	 */
	private Long estimatedTimeRemaining;

	/**
	 * Width in pixels of the bar. Every pixel-to-article and percent conversion divides by it, and
	 * endSelection caps the selection end at it.
	 */
	private int pictureMaxX = 100;
	
	/**
	 * This and postDateEstimator stay null until a sampling event for this newsgroup arrives, so
	 * the posted-date mappings in HighlightedRegion need sampling to have finished.
	 */
	private SampledData sampledData;
	
	private PostDateEstimator postDateEstimator;

	/**
	 * Final name used for every reload from the service and to filter incoming sampling events.
	 */
	private final String newsgroupName;
	
	/**
	 * The job whose completion and progress events this model reacts to; null when no fetch is
	 * tracked.
	 */
	private OverviewJobInterface activeJob;

	/**
	 * A concurrent queue lets listeners be added or removed while startOverviewJob iterates over
	 * them.
	 */
	private final Queue<OverviewActiveJobListener> activeJobListeners = new ConcurrentLinkedQueue<OverviewActiveJobListener>();
	
	/**
	 * A ContentDisplayModel is accepted as an OverviewActiveJobListener; it is handed each job
	 * started after it registers.
	 */
	public boolean addOverviewActiveJobListener(ContentDisplayModel model){
		return activeJobListeners.add(model);
	}
	
	public boolean removeOverviewActiveJobListener(ContentDisplayModel model){
		return activeJobListeners.remove(model);
	}
	
	/**
	 * Runs the sampling on the shared scheduled executor so the caller is not blocked. The
	 * newsgroup field is read when the task runs, not when it is submitted.
	 * newsgroupSampledListener picks up SampledDataEvents carrying this group's name.
	 */
	public void init(){
		//sample the newsgroup anew
		CoreServicesProviderImpl.get().getScheduledExecutor().submit(new Runnable(){
			public void run(){
				if(log.isDebugEnabled())log.debug("Sampling "+newsgroup+" in order to estimate article posted dates");
				CoreServicesProviderImpl.get().getNewsgroupService().sampleNewsgroup(newsgroup);
			}
		});
	}
	
	/**
	 * Steps run in this order: load the group, assign a per-name instance number, reset the
	 * drawing state, register the sampling listener, then subscribe the annotated event methods to
	 * the EventBus. The number comes from a static map guarded by a lock. The first model for a
	 * name gets 1 and a second gets 2; disposed lowers the stored count, so after one of those two
	 * is disposed the next model again gets 2.
	 */
	public GetMoreBarModel(String newsgroupName) {
		this.activeJobService=WorkEngineController.getActiveJobService();
		
		this.newsgroupName=newsgroupName;
		
		this.newsgroup = CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroup(newsgroupName);
		log.debug("a-" + this.newsgroup);

		//Keep track of the number of newsgroup models we've created.
		newsgroupCountsLock.lock();
		try {
			if (newsgroupCounts.containsKey(newsgroupName)) {
				newsgroupId = newsgroupCounts.get(newsgroupName)+1;
			} else {
				newsgroupId=1;
			}
			newsgroupCounts.put(newsgroupName, newsgroupId);
			if (log.isDebugEnabled())log.debug("Creating GetMoreBarModel[" + newsgroupName + "]:"+newsgroupId);
		} finally {
			newsgroupCountsLock.unlock();
		}
		
		//Initialize members
		messageRanges = new Vector<MessageRange>();
		selection = null;
		progression = null;
		estimatedTimeRemaining = null;

		//Register signal callbacks.
		newsgroupSampledListener=new NewsgroupSampledEventListener();
		connectSignals();
		
		//Register this class for any newsgroup-specific events.
		AnnotationProcessor.process(this);
	}

	public void connectSignals() {
		CoreServicesProviderImpl.get().getNewsgroupService().registerListener(newsgroupSampledListener);
	}

	public void disconnectSignals() {
		CoreServicesProviderImpl.get().getNewsgroupService().unregisterListener(newsgroupSampledListener);
	}

	/**
	 * Decrements the count stored under the current newsgroup object's name, then unregisters the
	 * sampling listener before Qt disposal continues.
	 */
	@Override
	protected void disposed(){
		//Remove the model's use of the newsgroup.
		newsgroupCountsLock.lock();
		try {
			if (log.isDebugEnabled())log.debug("Disposed of " + this);
			newsgroupCounts.put(newsgroup.getName(), newsgroupCounts.get(newsgroup.getName())-1);
		}finally {
			newsgroupCountsLock.unlock();
		}
		disconnectSignals();
		super.disposed();
	}

	Selection getSelection() {
		return selection;
	}

	void setSelection(Selection selection) {
		this.selection = selection;
	}

	/**
	 * HighlightedRegion clamps both ends at 0, but unlike endSelection this does not cap the end
	 * at pictureMaxX.
	 */
	void setSelection(int start, int end) {
		selection = new Selection(start);
		selection.setEnd(end);
	}

	/**
	 * Starting a drag drops any drawn progression, so the bar shows the new selection instead.
	 */
	public void startSelection(int point) {
		progression = null;
		
		selection = new Selection(point);
	}

	
	/**
	 * Ignored if no selection has been started. The end is capped at pictureMaxX here and at 0 by
	 * setEnd.
	 */
	public void endSelection(int point) {
		if (selection != null) {
			selection.setEnd(Math.min(point, getPictureMaxX()));
		}
	}

	/**
	 * Width is end minus start, so a leftward drag gives a negative width and still counts as
	 * non-empty.
	 */
	public boolean isSelectionEmpty() {
		return selection == null || selection.getWidth() == 0;
	}

	public void clearSelection() {
		selection = null;
	}

	public void clearProgress() {
		progression = null;
		estimatedTimeRemaining = null;
	}

	/**
	 * Empty means there is no progression, or its start and end pixels coincide.
	 */
	public boolean isProgressionEmpty() {
		return progression == null || progression.getStart().intValue()==progression.getEnd().intValue();
	}

	Progression getProgression() {
		return progression;
	}

	public void createProgression(int start, int end) {
		progression = new Progression(start, end);
	}

	public Long getEstimatedTimeRemaining() {
		return estimatedTimeRemaining;
	}

	public int getPictureMaxX() {
		return pictureMaxX;
	}

	public void setPictureMaxX(int pictureMaxX) {
		this.pictureMaxX = pictureMaxX;
	}
	
	/**
	 * Rebuilds the ranges from a freshly loaded copy of the newsgroup; a null overview set leaves
	 * the list empty. The reverse sort puts the highest low bound first, so (1,50), (40,60) and
	 * (40,90) become (40,90), (40,60), (1,50).
	 */
	public void update(){
		messageRanges.clear();
		
		newsgroup = CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroup(newsgroupName);
		log.debug("b-" + this.newsgroup);
		
		if(newsgroup.getOverviewRangeSet()!=null){
			for (OverviewRange overview : newsgroup.getOverviewRangeSet()) {
				MessageRange range = new MessageRange(
						overview.getLowBound(),
						overview.getHighBound());
				messageRanges.add(range);
			}
		}
		//... figure out what to do here for overlapping overviews...
		log.debug("c-" + this.newsgroup);
		Collections.sort(messageRanges, Collections.reverseOrder());
	}

	/**
	 * Builds the list lazily on first use when the group has overview ranges. The live Vector is
	 * returned, so later update calls change what callers iterate.
	 */
	Iterable<MessageRange> getMessageRanges() {
		if(messageRanges.isEmpty()){
			if (newsgroup.getOverviewRangeSet()!=null && !newsgroup.getOverviewRangeSet().isEmpty())
				update();
		}
		return messageRanges;
	}

	/**
	 * Keeps the database copy only if it exists and its high article index is not lower than the
	 * current one; otherwise the in-memory group is saved back. update then reloads the group by
	 * name and rebuilds the ranges in either case.
	 */
	protected void refreshNewsgroup() {
		log.debug("d-" + this.newsgroup);
		Newsgroup newerNewsgroup = CoreServicesProviderImpl.get().getNewsgroupService()
				.getNewsgroup(newsgroupName);
		log.debug("e-" + newerNewsgroup);
		if (newerNewsgroup != null
				&& newerNewsgroup.getHighArticleIndex() >= this.newsgroup
						.getHighArticleIndex()) {
			newsgroup = newerNewsgroup;
		} else {
			log.debug(String.format(
					"Tried to overwrite the newsgroup info with a SMALLER newgroup. "
							+ "Current = %s, incoming from db = %s", this.newsgroup,
					newerNewsgroup));

			// Write the current newsgroup back over the persisted one.
			CoreServicesProviderImpl.get().getNewsgroupService().saveNewsgroup(newsgroup);
		}

		update();
	}

	public SampledData getSampledData(){
		return sampledData;
	}
	
	public PostDateEstimator getPostDateEstimator(){
		return postDateEstimator;
	}
	
	/**
	 * Pixel 0 maps to the top of the article span and pictureMaxX maps to the low index. Example:
	 * width 100, low index 1000, estimate 500 and point 20 give fraction 0.8, offset 400 and index
	 * 1400.
	 */
	long mapPointToArticleIndex(int point) {
		double fraction = 1 - (float) point / (float) getPictureMaxX();
		long articleCountEstimate = newsgroup.getArticleCountEstimate();
		
		long offset = Math.round(articleCountEstimate * fraction);
		return newsgroup.getLowArticleIndex()+offset;
	}

	/**
	 * Returns null when the service throws IllegalArgumentException, which is only logged, so
	 * callers must handle null. FETCH_CAP is passed along with the group.
	 */
	public OverviewRange getDefaultFetchRange(){
		OverviewRange suggestedRange = null;
		try {
			log.debug("f-" + this.newsgroup);
			suggestedRange = CoreServicesProviderImpl.get().getNewsgroupService().getDefaultFetchRange(this.newsgroup, FETCH_CAP);
		} catch (IllegalArgumentException illArgEx) {
			log.info(illArgEx);
		}
		
		return suggestedRange;
	}

	@Override
	public String toString() {
		return String.format("GetMoreBarModel[%s]:%d", newsgroup,newsgroupId);
	}

	/**
	 * Submit a job to the {@link ActiveJobService} that requests the service fetch the latest unread overview articles.
	 * @see ActiveJobService
	 * @see OverviewActiveJobListener
	 * @see GetNewestOverviewJobParameters
	 * @return the started job
	 */
	public ActiveJob populateLatestContent() {
		ActiveJob job=activeJobService.buildJob(JobType.NEWEST_OVERVIEW, new GetNewestOverviewJobParameters(
				newsgroup.getName()));
		return startOverviewJob(job);
	}

	/**
	 * Submit a job to the {@link ActiveJobService} that requests the service fetch the overview articles in the given range.
	 * @see ActiveJobService
	 * @see OverviewActiveJobListener
	 * @see OverviewJobParameters
	 * @return the started job
	 */
	public ActiveJob populateContent(OverviewRange range) {
		// The high bound is passed before the low bound.
		ActiveJob job = activeJobService.buildJob(JobType.OVERVIEW, new OverviewJobParameters(newsgroup
				.getName(), range.getHighBound(), range.getLowBound()));
		return startOverviewJob(job);
	}

	/**
	 * Anything that is not an OverviewJobInterface is rejected before any signal fires.
	 * getMoreTaskStarted fires and listeners receive the job before it is submitted to the worker.
	 */
	private ActiveJob startOverviewJob(ActiveJob job) {
		if(job instanceof OverviewJobInterface) {
			activeJob = (OverviewJobInterface)job;
		} else {
			throw new IllegalStateException("Expecting OverviewJobInterface compatible object here; instead I got "+job);
		}

		getMoreTaskStarted.emit();
		for (OverviewActiveJobListener listener : activeJobListeners) {
			listener.setActiveOverviewJob(activeJob);
		}

		//submit request to the worker thread
		activeJobService.requestJob(activeJob);
		return job;
	}
	
	/**
	 * Pixel interval on the bar. The start is fixed and clamped at 0 on creation, and the end
	 * stays 0 until setEnd. As an inner class, it converts through the enclosing model's
	 * pictureMaxX and mapping methods.
	 */
	class HighlightedRegion {
		private final int start;
		private int end;
		private boolean active;
		
		HighlightedRegion(int startPoint){			
			active=true;
			
			start=Math.max(0,startPoint);
		}

		public Integer getStart() {
			return start;
		}

		public Integer getEnd() {
			return end;
		}

		public void setEnd(int endPoint) {
			end = Math.max(0,endPoint);
		}

		public int getWidth() {
			return end-start;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		/**
		 * Percents run from 100 at pixel 0 down to 0 at pictureMaxX, so the min percent is the
		 * larger number. Example: width 200, start 50 and end 150 give 75 here and 25 from
		 * getHighlightedMaxXPercent.
		 */
		public double getHighlightedMinXPercent() {
			return 100 - 100.0*Math.min(start,end)/((double) pictureMaxX);
		}

		public double getHighlightedMaxXPercent() {
			return 100 - 100.0*Math.max(start,end)/((double) pictureMaxX);
		}

		public long mapStartToArticleIndex(){
			return mapPointToArticleIndex(start);
		}
		
		public long mapEndToArticleIndex(){
			return mapPointToArticleIndex(end);
		}
		
		public Date mapStartToPostedDate(){
			return getPostDateEstimator().estimatePostedDate(mapStartToArticleIndex());
		}
		
		public Date mapEndToPostedDate(){
			return getPostDateEstimator().estimatePostedDate(mapEndToArticleIndex());
		}
		
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("HighlightedRegion");
			sb.append("{start=").append(start);
			sb.append(", end=").append(end);
			sb.append(", active=").append(active);
			sb.append('}');
			return sb.toString();
		}
	}
	
	/**
	 * The region the user drags across the bar.
	 */
	class Selection extends HighlightedRegion {
		Selection(int startPoint){
			super(startPoint);
		}
		
		/**
		 * Create a {@link Progression} based on this {@link Selection}
		 * @return the new progression
		 */
		Progression convertToProgression(){
			Progression progression=new Progression(getStart(), getEnd());
			return progression;
		}
	}
	
	/**
	 * Always active once built. percentComplete stays null until the first progress update and
	 * reads as 0 until then.
	 */
	class Progression extends HighlightedRegion {
		private Integer percentComplete;

		Progression(int startPoint, int endPoint) {
			super(startPoint);
			setEnd(endPoint);
			setActive(true);
			percentComplete = null;
		}

		public Integer getPercentComplete() {
			return percentComplete==null?0:percentComplete;
		}

		public void setPercentComplete(Integer percentComplete) {
			this.percentComplete = percentComplete;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Progression");
			sb.append("{percentComplete=").append(percentComplete);
			sb.append(super.toString());
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Ignores events for other newsgroups. It stores the data and builds the estimator on the
	 * thread that delivers the event, then queues the signal for the GUI thread; that task reads
	 * the sampledData field when it runs.
	 */
	private class NewsgroupSampledEventListener implements EventListener {
		
		public void receiveEvent(Event event) {
			if (event instanceof SampledDataEvent) {
				final SampledDataEvent se = (SampledDataEvent) event;
				
				if (GetMoreBarModel.this.newsgroupName != null
						&& GetMoreBarModel.this.newsgroupName.equals(se.getSampledData().getNewsgroupName())) {
					if (log.isDebugEnabled()) {
						log.debug("Received event of " + event.getClass()
								+ " in " + GetMoreBarModel.this.getClass().getSimpleName());
					}
					
					GetMoreBarModel.this.sampledData=se.getSampledData();
					GetMoreBarModel.this.postDateEstimator=new SimplePostDateEstimator(newsgroup, sampledData);
					
					ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
						public void run(){
							GetMoreBarModel.this.newsgroupSampled.emit(sampledData);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Matches the job by id. Progress, selection and the tracked job are cleared at once on the
	 * event thread. The GUI-thread task then rebuilds the ranges before emitting
	 * getMoreTaskFinished and dataChanged, so listeners see the new ranges.
	 */
	@EventSubscriber(eventClass=JobCompletedEvent.class)
	public void onJobCompletedEvent(JobCompletedEvent event){
		if(activeJob !=null && activeJob.getId() == event.getJob().getId()){
			clearProgress();
			clearSelection();
			
			this.activeJob=null;
			
			ThreadUtils.invokeLaterOnGuiThread(log, new Runnable(){
				public void run(){
					update();
					
					GetMoreBarModel.this.getMoreTaskFinished.emit();
					
					GetMoreBarModel.this.dataChanged.emit();
				}
			});
		}
	}
	
	/**
	 * Matches the tracked job by reference. Only a matching event that finds no progression builds
	 * one from the job bounds; later events only update its percentage.
	 */
	@EventSubscriber(eventClass=ProgressingComponentEvent.class)
	public void onProgressingComponentEvent(final ProgressingComponentEvent event){
		if(event.getProgressComponent().getProgressable() == activeJob){
			if (progression == null) {				
				long g=newsgroup.getHighArticleIndex();
				long e=newsgroup.getLowArticleIndex();
				// Example: high 2000, low 1000 and width 100 give 0.1 pixels per article. Job
				// bounds 1500 to 1800 map to pixels 50 and 20, so the progression runs from 20 to
				// 50.
				double pixelsPerArticle =((double) GetMoreBarModel.this.getPictureMaxX())/((double) (g-e));
							
				if (log.isTraceEnabled()) {
					log.trace(String.format(
							"Get More Progress Event: %d/%d[%f]", e,g,pixelsPerArticle));
				}

				//convert from incoming range, back to pixel coordinates.
				int startPixel=Math.min(GetMoreBarModel.this.getPictureMaxX(),Math.max(0,(int)((g-activeJob.getLowerBound())*pixelsPerArticle)));//top value
				// Only capped above here; because this value becomes the start, the Progression
				// constructor clamps it at 0.
				int endPixel=Math.min(GetMoreBarModel.this.getPictureMaxX(),(int)((g-activeJob.getUpperBound())*pixelsPerArticle));//bottom value
				
				createProgression(endPixel,startPixel);
				estimatedTimeRemaining=-1l;
			}

			ThreadUtils.invokeLaterOnGuiThread(log, new Runnable(){
				public void run(){
					// The field is read when the task runs; if completion has cleared it in the
					// meantime, no signal is emitted.
					final Progression current = progression;
					if(current != null){
						current.setPercentComplete(event.getProgressComponent().getPercentDone());
						
						if(log.isTraceEnabled())log.trace(GetMoreBarModel.this+" is emitting a getMoreTaskProgressing signal");
						GetMoreBarModel.this.getMoreTaskProgressing.emit();
						GetMoreBarModel.this.dataChanged.emit();
					}

				}
			});
		}
	}

	public Newsgroup getNewsgroup() {
		return this.newsgroup;
	}
		
}
