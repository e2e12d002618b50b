/*
 * Drives one NNTP connection: commands go out through executeCommand, and every line the server
 * sends back reaches onMessage, which hands it to the interactor at the head of a shared FIFO
 * provider. startUp is triggered by the system startup event, through the subscription the
 * constructor registers. It connects on a new thread and runs, under one job id, authentication
 * when credentials are set, then reader mode, compression and the overview format listing. Only
 * then does it start the single executor.
 */
package com.valtanix.workengine.worker.nntp;

import com.valtanix.common.metrics.Measurable;
import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.nntp.protocol.Connection;
import com.valtanix.nntp.protocol.ConnectionDroppedException;
import com.valtanix.nntp.protocol.ConnectionHandler;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.nntp.AuthenticationActivityParameters;
import com.valtanix.workengine.activity.nntp.ListOverviewFormatActivity;
import com.valtanix.workengine.activity.nntp.ListOverviewFormatActivityParameters;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.SystemShutdownEvent;
import com.valtanix.workengine.event.events.SystemStartupEvent;
import com.valtanix.workengine.worker.Executor;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class NntpConnection implements ConnectionHandler {

	private static final Logger log = Logger.getLogger(NntpConnection.class);

	private Connection connection;
	protected UserCredentials credentials;
	protected final NntpResponseInteractorProvider interactorProvider;

	private NntpExecutor executor;
	/**
	 * Set once by startUp from the compression activity's result; it stays false when that
	 * activity fails or its wait does not complete.
	 */
	private boolean compressionSupported = false;

	/**
	 * Taken from the static counter below, so each instance built in this JVM gets a distinct
	 * value, counting up from 0.
	 */
	private final long id;
	private static AtomicLong nextId = new AtomicLong(0);
	/**
	 * Null until startUp finishes, and left null if the listing's wait is interrupted.
	 */
	protected OverviewFormat overviewFormat;

	{
		// Built in an initializer so the provider exists before any constructor, including a
		// subclass's, queues its first interactor.
		interactorProvider = new NntpResponseInteractorProvider();
	}

	/**
	 * Lets a subclass skip the single executor and first interactor. NntpPipeline passes false
	 * because its override of buildNewExecutor needs a set that its own initializer creates only
	 * after this constructor returns.
	 */
	protected NntpConnection(Connection connection, UserCredentials credentials, boolean buildExecutor) {
		this.connection = connection;
		this.credentials = credentials;
		this.id = nextId.getAndIncrement();

		if (buildExecutor) {
			buildNewExecutor();
			// Queued before connect, so the first line the server sends is handed to this
			// interactor.
			addInteractor((NntpResponseInteractor) MasterActivityProvider.getInstance().getActivity(
					ActivityType.SERVER_READY));
		}
		AnnotationProcessor.process(this);
	}

	public NntpConnection(Connection connection, UserCredentials credentials) {
		log.debug("NntpConnection constructed");

		this.connection = connection;
		this.credentials = credentials;
		this.id = nextId.getAndIncrement();

		buildNewExecutor();

		addInteractor((NntpResponseInteractor) MasterActivityProvider.getInstance().getActivity(
				ActivityType.SERVER_READY));

		AnnotationProcessor.process(this);
	}

	/**
	 * Replaces the executor that startUp and the setup activities run on.
	 */
	public synchronized Executor buildNewExecutor() {
		NntpExecutor e = new NntpExecutor(this);
		executor = e;
		return e;
	}

	protected NntpExecutor getExecutor() {
		return executor;
	}

	/**
	 * Returns what the provider returns, which is also true when the interactor was already
	 * queued.
	 */
	public boolean addInteractor(NntpResponseInteractor interactor) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("(%s)Pushing interactor %s into queue of size %d", this, interactor, interactorProvider.size()));
			boolean retval = interactorProvider.addInteractor(interactor);
			log.debug(String.format("(%s)Pushed interactor %s into queue of size %d", this, interactor, interactorProvider.size()));
			return retval;
		} else {
			return interactorProvider.addInteractor(interactor);
		}
	}

	@EventSubscriber(eventClass = SystemStartupEvent.class)
	public void startUpEvent(SystemStartupEvent evt) {
		startUp();
	}

	public Measurable getMeasurable() {
		return connection;
	}

	/**
	 * Runs on its own thread so the caller is not blocked while each setup activity waits for its
	 * reply. The handler is set before connect so lines arriving during connect reach onMessage.
	 * On an authentication failure a startup failure event is published and the executor is never
	 * started. A failed reader mode is only logged, and the later steps still run.
	 */
	public void startUp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName("NntpConnection Startup-" + Thread.currentThread().getId());
				log.debug("Starting up");
				connection.setConnectionHandler(NntpConnection.this);
				connection.connect();
				
				long jobId = EventMaster.getNextJobId();

				if ((credentials != null) && !authenticate(jobId)) {
					EventMaster
							.get()
							.publish(
									EventFactory.buildStartupFailureEvent("Executor failed to start up due to an authentication failure."));
					log.error("Invalid credentials");
				} else {
					if (!switchServerToReaderMode(jobId)) {
						log.warn("MODE READER was unsuccessful");
					}

					compressionSupported = turnCompressionOn(jobId);
					// retrieve the overview format once we're all started up
					overviewFormat = retrieveOverviewFormat(jobId);

					// The executor is marked available and announced only after every setup reply
					// is back.
					executor.startup();
					EventMaster.get().publish(EventFactory.buildNntpConnectionStartedEvent(NntpConnection.this));
				}
			}

		}).start();
	}

	@SuppressWarnings("rawtypes")
	private boolean switchServerToReaderMode(long jobId) {
		Activity fact = (Activity) MasterActivityProvider.getInstance().getActivity(ActivityType.READER_MODE, new ActivityParameters(jobId) {
			@Override
			public List<String> getParameterNames() {
				return Collections.emptyList();
			}
		});

		fact.executeWith(executor);
		if (!fact.waitForCompletion()) {
			return false;
		}

		return fact.isSuccess();
	}

	@SuppressWarnings("rawtypes")
	private boolean turnCompressionOn(long jobId) {
		Activity fact = (Activity) MasterActivityProvider.getInstance().getActivity(ActivityType.PIPELINE_ACTIVATE_COMPRESSION, new ActivityParameters(jobId) {
			@Override
			public List<String> getParameterNames() {
				return Collections.emptyList();
			}
		});
		fact.executeWith(executor);
		if (!fact.waitForCompletion()) {
			return false;
		}

		return fact.isSuccess();
	}

	@SuppressWarnings("unused")
	@EventSubscriber(eventClass = SystemShutdownEvent.class)
	private void shutdownEvent(SystemShutdownEvent evt) {
	}

	@SuppressWarnings("rawtypes")
	private boolean authenticate(long jobId) {
		Activity authFact = (Activity) MasterActivityProvider.getInstance().getActivity(ActivityType.AUTHENTICATION,
				new AuthenticationActivityParameters(jobId,
						credentials.getUsername(), credentials.getPassword()));

		authFact.executeWith(executor);
		if (!authFact.waitForCompletion()){
		    log.error(String.format("username %s failed to authenticate with server.", credentials.getUsername()));
		    return false;
		} 
		
		return authFact.isSuccess();
	}

	/**
	 * Returns null only when the wait does not complete. An unsuccessful listing is logged, but
	 * whatever format the activity holds is still returned.
	 */
	private OverviewFormat retrieveOverviewFormat(long jobId) {
		ListOverviewFormatActivity fact = (ListOverviewFormatActivity) MasterActivityProvider.getInstance().getActivity(
				ActivityType.OVERVIEW_FORMAT, new ListOverviewFormatActivityParameters(jobId));

		fact.executeWith(executor);
		if (!fact.waitForCompletion()) {
			log.error(String.format("ListOverviewFormatActivity was interrupted"));
			return null;
		} else if (!fact.isSuccess()) {
			log.warn("ListOverviewFormatActivity was unsuccessful");
		}

		return fact.getOverviewFormat();
	}

	// ConnectionHandler
	public void onMessage(String message) {
		NntpResponseInteractor interactor = null;

		// Blocks until an interactor is queued, or returns the one still current because it
		// expects more lines.
		interactor = interactorProvider.getInteractor();
		try {
			if (interactor == null) {
				log.error("Pulled a null interactor from the activity queue.");
			} else {
				if (interactor.isExpectingResponseObjectFromConnection()) {
					try {
						Response r = Response.parseResponse(message);
						if (r.isFailure()) {
							log.error(String.format("response(%s) failed to parse on connection: %s with message: %s", r, this, message));
						}
						// Decompression is switched on before the interactor sees this response,
						// so the data that follows is read through it.
						if (r.isCompressed()) {
							try {
								getConnection().decompressOn(true);
							} catch (IOException e) {
								log.error("Failed to turn compression on for this connection.  Next response is likely to fail", e);
							}
						}
						interactor.receiveResponse(r);
					} catch (IllegalArgumentException e) {
						log.error(String.format("Response could not be parsed for message %s and interactor %s.  Provider has %s", message, interactor,
								interactorProvider), e);
						// The line could not be parsed, so the provider drops this interactor, or
						// kills it if it was still waiting for more.
						interactorProvider.failedOnResponseForInteractor(interactor);
					}
				} else {
					interactor.receiveRawMessage(message);
				}
			}
		} finally {
			// Handed back even after an exception, so the provider can keep it current for the
			// next line or release it together with the lock.
			interactorProvider.returnInteractor(interactor);
		}
	}

	public void onConnect() {
		log.info("connect called on nntp connection");
	}

	public void onException(Exception e) {
		log.error(String.format("exception called on nntp connection: %s", e.getMessage()));
	}

	/**
	 * Publishes a death event with no cause and stops this instance from receiving further bus
	 * events.
	 */
	public void onDisconnect() {
		log.info("Disconnect called on nntp connection");
		EventMaster.get().publish(EventFactory.buildNntpConnectionDeathEvent(this, null));
		AnnotationProcessor.unprocess(this);
	}

	public long getId() {
		return id;
	}

	protected Connection getConnection() {
		return connection;
	}

	protected UserCredentials getCredentials() {
		return credentials;
	}

	public OverviewFormat getOverviewFormat() {
		return overviewFormat;
	}

	public void disconnect() {
		connection.disconnect();
	}

	public void decompressOn(boolean on) throws IOException {
		connection.decompressOn(on);
	}

	/**
	 * The command is sent before its interactor is queued. If the queue is empty when the reply
	 * arrives, onMessage blocks in the provider until this interactor is added. A null interactor
	 * sends the command with nothing queued for its reply.
	 */
	public void executeCommand(NNTPCommand command, NntpResponseInteractor interactor) {
		log.debug(String.format("Executing %s for %s", command, interactor));
		try {
			connection.sendCommand(command);
		} catch (ConnectionDroppedException e) {
			log.error("ConnectionDroppedException");
			// On a dropped connection it disconnects, publishes a death event carrying the
			// exception, and does not queue the interactor.
			connection.disconnect();
			EventMaster.get().publish(EventFactory.buildNntpConnectionDeathEvent(this, e));
			return;
		}
		if ((interactor != null) && !addInteractor(interactor)) {
			log.warn(String.format("failed to push interactor(%s) into the activity queue for NntpConnection with id = %d", interactor, getId()));
			EventMaster.get().publish(EventFactory.buildNntpCommandExecutionFailureEvent(command, null));
		}
	}

	public void sendData(String data) {
		connection.sendData(data);
	}

	public boolean isSSL() {
		return connection.isSSL();
	}

	public boolean isCompressionSupported() {
		return compressionSupported;
	}
}
