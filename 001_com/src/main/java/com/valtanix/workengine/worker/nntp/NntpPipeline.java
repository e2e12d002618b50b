/*
 * Runs one NNTP connection shared by three pipelining executors, whose replies are matched in
 * sending order through the inherited interactor queue. Unlike the parent, startUp runs on the
 * calling thread. It connects, authenticates when credentials are set, switches to reader mode,
 * enables compression and lists the overview format, each on the first executor of the set. It
 * then starts every executor and publishes a pipeline started event. Disconnect publishes a
 * pipeline death event rather than a connection death event.
 */
package com.valtanix.workengine.worker.nntp;

import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.nntp.protocol.Connection;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.nntp.AuthenticationActivityParameters;
import com.valtanix.workengine.activity.nntp.ListOverviewFormatActivity;
import com.valtanix.workengine.activity.nntp.ListOverviewFormatActivityParameters;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.SystemStartupEvent;
import com.valtanix.workengine.worker.Executor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class NntpPipeline extends NntpConnection {

	/**
	 * Keeps insertion order, so iterator().next() always gives the first executor built, which
	 * runs every setup activity.
	 */
	private CopyOnWriteArraySet<PipeliningNntpExecutor> executorSet;
	private static final int depth = 3;
	/**
	 * Counts every executor built, including any added after the constructor through
	 * buildNewExecutor.
	 */
	private AtomicInteger numberOfExecutorsCreated;
	private static final Logger log = Logger.getLogger(NntpPipeline.class);
	private boolean compressionSupported;
	private NntpResponseInteractor waitingInteractor = null;

	{
		// Runs only after the super constructor returns, so executorSet is still null while the
		// parent constructor is running.
		executorSet = new CopyOnWriteArraySet<PipeliningNntpExecutor>();
		compressionSupported = false;
		numberOfExecutorsCreated = new AtomicInteger(0);
	}

	public NntpPipeline(Connection connection, UserCredentials credentials) {
		// Passing false keeps the parent from calling the overridden buildNewExecutor before
		// executorSet exists.
		super(connection, credentials, false);
		log.debug("NntpPipeline constructed");

		// The counter starts at 0, so this loop builds exactly 3 executors.
		while (numberOfExecutorsCreated.get() < getDepth()) {
			buildNewExecutor();
		}

		// Build our first interactor
		addInteractor((NntpResponseInteractor) MasterActivityProvider.getInstance().getActivity(
				ActivityType.PIPELINE_SERVER_READY));
		AnnotationProcessor.process(this);
	}

	/**
	 * Adds to the set and the count; the parent's single executor field stays unset, and executors
	 * added after startUp are not started here.
	 */
	@Override
	public synchronized Executor buildNewExecutor() {
		PipeliningNntpExecutor e = new PipeliningNntpExecutor(this);
		executorSet.add(e);
		numberOfExecutorsCreated.incrementAndGet();
		return e;
	}

	public static int getDepth() {
		return depth;
	}

	public int getNumberOfExecutorsCreated() {
		return numberOfExecutorsCreated.get();
	}

	/**
	 * Runs on the first executor. Returns null when the wait does not complete; otherwise it
	 * returns the activity's format, even from an unsuccessful listing.
	 */
	private OverviewFormat retrieveOverviewFormat(long jobId) {
		ListOverviewFormatActivity fact = (ListOverviewFormatActivity) MasterActivityProvider.getInstance().getActivity(
				ActivityType.OVERVIEW_FORMAT, new ListOverviewFormatActivityParameters(jobId));
		fact.executeWith(getExecutorsCreated().iterator().next());
		if (!fact.waitForCompletion()) {
			log.error("Overview format listing did not complete.");
			return null;
		}

		return fact.getOverviewFormat();
	}

	@EventSubscriber(eventClass = SystemStartupEvent.class)
	public void startUpEvent(SystemStartupEvent evt) {
		log.debug("Received startUpEvent");
		this.startUp();
	}

	/**
	 * Blocks the caller through every setup activity. An authentication failure publishes a
	 * startup failure event and leaves every executor unstarted; the reader mode result is
	 * ignored.
	 */
	@Override
	public void startUp() {
		// Set before connect so the server's first line reaches onMessage and the interactor
		// queued in the constructor.
		getConnection().setConnectionHandler(this);
		getConnection().connect();

		long jobId = EventMaster.getNextJobId();

		if ((credentials != null) && !authenticate(jobId)) {
			EventMaster
					.get()
					.publish(
							EventFactory.buildStartupFailureEvent("Executor failed to start up due to an authentication failure."));
			log.error("Invalid credentials");
		} else {
			switchServerToReaderMode(jobId);
			compressionSupported = turnCompressionOn(jobId);
			log.info(String.format("NntpPipeline started -- %s, compressing: %b", getConnection().getConnectionInfo(),
					compressionSupported));
			overviewFormat = retrieveOverviewFormat(jobId);
			// Executors start only after all setup replies are in.
			for (PipeliningNntpExecutor e : executorSet) {
				e.startup();
			}
			EventMaster.get().publish(EventFactory.buildPipelineStartedEvent(this));
		}
	}

	/**
	 * Uses the wait-then-success pattern on the first executor; turnCompressionOn and authenticate
	 * below do the same.
	 */
	@SuppressWarnings("rawtypes")
	private boolean switchServerToReaderMode(long jobId) {
		Activity fact = (Activity) MasterActivityProvider.getInstance().getActivity(ActivityType.PIPELINE_READER_MODE,
				new ActivityParameters(jobId) {
					@Override
					public List<String> getParameterNames() {
						return Collections.emptyList();
					}
				});

		fact.executeWith(executorSet.iterator().next());
		if (!fact.waitForCompletion()) {
			return false;
		}

		return fact.isSuccess();
	}

	@SuppressWarnings("rawtypes")
	private boolean turnCompressionOn(long jobId) {
		Activity fact = (Activity) MasterActivityProvider.getInstance().getActivity(ActivityType.ACTIVATE_COMPRESSION,
				new ActivityParameters(jobId) {
					@Override
					public List<String> getParameterNames() {
						return Collections.emptyList();
					}
				});
		fact.executeWith(executorSet.iterator().next());
		if (!fact.waitForCompletion()) {
			return false;
		}

		return fact.isSuccess();
	}
	
	/**
	 * Reads credentials through getCredentials; startUp calls this only when they are non-null.
	 */
	@SuppressWarnings("rawtypes")
	private boolean authenticate(long jobId) {
		Activity authFact = (Activity) MasterActivityProvider.getInstance().getActivity(ActivityType.AUTHENTICATION,
				new AuthenticationActivityParameters(jobId,
						getCredentials().getUsername(), getCredentials().getPassword()));

		authFact.executeWith(executorSet.iterator().next());
		if (!authFact.waitForCompletion()){
		    log.error(String.format("username %s failed to authenticate with server.", getCredentials().getUsername()));
		    return false;
		}
		
		return authFact.isSuccess();
	}

	/**
	 * Logs the full stack trace, while the parent logs only the message.
	 */
	@Override
	public void onException(Exception e) {
		log.error(String.format("exception called on nntp pipeline"), e);
	}

	@Override
	public void onDisconnect() {
		log.info("Disconnect called on nntp pipeline");
		EventMaster.get().publish(EventFactory.buildNntpPipelineDeathEvent(this, null));
		AnnotationProcessor.unprocess(this);
	}

	/**
	 * Returns the live set, not a copy; as with any CopyOnWriteArraySet, each iterator sees a
	 * snapshot taken when it was created.
	 */
	public Collection<PipeliningNntpExecutor> getExecutorsCreated() {
		return executorSet;
	}
}
