/*
 * Runs NNTP commands over one connection, with up to three commands in flight. Each command's
 * ResponseHandler goes into a bounded queue in sending order. The connection's handler thread
 * calls onMessage, which takes handlers from the head in that same order and passes each one its
 * status line, data lines and end marker. start connects, authenticates when credentials exist,
 * switches to reader mode and asks for compression, blocking on each result. Caller threads
 * serialize on clientLock, while onMessage and shutdownNow share the object's monitor. Status
 * moves from IDLE through CONNECTING to ACTIVE, becomes BLOCKED while a non-pipelining command is
 * outstanding, and ends at SHUTTING_DOWN or INACTIVE.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.InvalidStateException;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;
import com.valtanix.common.metrics.MeasurementCollector;
import com.valtanix.common.metrics.MeasurementSupport;
import com.valtanix.nntp.command.AuthInfoPassCommand;
import com.valtanix.nntp.command.AuthInfoUserCommand;
import com.valtanix.nntp.command.ModeReaderCommand;
import com.valtanix.nntp.command.XFeatureCompressionCommand;
import com.valtanix.nntp.model.NewsgroupInfo;
import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.model.UserCredentials;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PipeliningClient implements Client {
	
	private static final Logger log = Logger.getLogger(PipeliningClient.class);
	
	/**
	 * Bounds the queue; while start runs, the greeting handler holds one of these slots until the
	 * first server line arrives.
	 */
	private static final int DEFAULT_MAX_COMMANDS_PIPELINED = 3;
	private static final int RETRY_COUNT = 1;
	
	/**
	 * Queue order must match the order commands hit the wire, since responses are matched to
	 * handlers purely by position; put blocks when full.
	 */
	private final  BlockingQueue<ResponseHandler> commandQueue = new LinkedBlockingQueue<ResponseHandler>(DEFAULT_MAX_COMMANDS_PIPELINED);
	
	private final int clientId;
	private final Connection connection;
	private final UserCredentials credentials;
	private final OverviewFormat overviewFormat;
	private final EventSupport eventSupport;
	private final MeasurementSupport measurementSupport;
	private final AtomicInteger retryCount = new AtomicInteger(0);
	private final boolean pooled;
	
	/**
	 * Volatile because caller threads and the connection's handler thread both read and write it.
	 */
	private volatile Status clientStatus;
	private boolean compressionSupported = false;
	
	/**
	 * Last recorded failure, handed to handlers failed while INACTIVE; start clears it, so it may
	 * be null.
	 */
	private Exception exception;
	
	private NewsgroupInfo currentGroup;
	/**
	 * The handler whose response is being received, already removed from the queue; isQuiesced
	 * must check it as well as the queue.
	 */
	private ResponseHandler currentResponseHandler;
	
	/**
	 * Status line of the current command; a data-expected code here means the next line is a
	 * second status line rather than data.
	 */
	private Response latestResponse;
	/**
	 * Serializes executeCommand and prepareToBeExpunged across caller threads.
	 */
	private ReentrantLock clientLock;
	
    /**
     * No credentials, so start skips authentication; the client is not pooled.
     */
    public PipeliningClient(Connection connection, OverviewFormat overviewFormat, int clientId) {
    	this(connection, null, overviewFormat, clientId, false);
    }
	
	public PipeliningClient(Connection connection, UserCredentials credentials, OverviewFormat overviewFormat, int clientId, boolean pooled) {
		this.connection  = connection;
		this.credentials = credentials;
		this.overviewFormat = overviewFormat;
		this.clientId = clientId;
		this.measurementSupport = new MeasurementSupport();
		this.eventSupport = new SimpleEventSupport();
		this.clientStatus = Status.IDLE;
		this.clientLock = new ReentrantLock();
		this.pooled = pooled;
	}
	
	/**
	 * Allowed only from IDLE or INACTIVE, so a shut-down client can be restarted; returns the
	 * status after setup, INACTIVE if any step shut it down.
	 */
	public Status start() throws InvalidStateException {
		
		if (clientStatus != Status.IDLE && clientStatus != Status.INACTIVE) {
			throw new InvalidStateException("clientStatus should be IDLE or INACTIVE, but is" + clientStatus);
		}
		
		clientStatus = Status.CONNECTING;
		exception = null;
		// The server greets before any command is sent, so a handler for that greeting must be
		// queued before connecting, or onMessage would treat the greeting as unexpected.
		commandQueue.add(new BaseNNTPResponseHandler());
		connection.setConnectionHandler(new PipeliningNNTPHandler());
		enableMeasurement();
		
		connection.connect();
		
		if (credentials == null) {
			log.info("Credentials are null!");
		}
		
		// On failed authentication the client is shut down and reader mode and compression are
		// skipped. InvalidCredentialsEvent is raised only when no error stopped the exchange.
		if (credentials != null && !authenticate()) {
			shutdownNow();
			if (exception == null) {
				raiseEvent(new InvalidCredentialsEvent(this));
				log.error("Invalid credentials");
			} else {
				log.error("Authentication could not complete", exception);
			}
		} else if (switchServerToReaderMode()) {
			turnCompressionOn();
			
			log.info(String.format("Client %d started -- %s, compressing: %b", clientId, connection.getConnectionInfo(), compressionSupported));
		
			raiseEvent(new ClientInitializedEvent(this));
		} 
		
		return clientStatus;
	}
	
	public boolean canStart() {
		return clientStatus ==  Status.IDLE || clientStatus ==  Status.INACTIVE;
	}
	
	/**
	 * Sends USER then PASS, each blocking on get() until its handler finishes; && means PASS is
	 * not sent when USER fails. An interrupt or execution failure is stored in exception and
	 * yields false.
	 */
	private boolean authenticate() {
    	boolean authenticated = false;
    	try {
    		authenticated = new AuthInfoUserCommand(credentials).execute(this).get() && 
    		                new AuthInfoPassCommand(credentials).execute(this).get();
    		
    	} catch (InterruptedException exceptionIgnored) {
    		log.debug("", exceptionIgnored);
    		exception = exceptionIgnored;
    	} catch (ExecutionException e) {
    		log.error("", e);
    		exception = e;
    	}
    	
    	return authenticated;
    }
	
	/**
	 * A rejected MODE READER shuts down and throws ProtocolException, which these catches do not
	 * handle, so it leaves start. An execution failure returns false, and an interrupt still
	 * returns true.
	 */
	private boolean switchServerToReaderMode() {
    	try {
    		if (!new ModeReaderCommand().execute(this).get()) {
    			exception = new ProtocolException("Mode Reader command failed.");
    			shutdownNow();
    			throw (ProtocolException) exception;
    		}
    	} catch (InterruptedException exceptionIgnored) {
    		log.debug("", exceptionIgnored);
    	} catch (ExecutionException e) {
    		log.error("", e);
    		exception = e;
    		// A dropped connection leaves the client shut down and INACTIVE, as a failed
    		// authentication does.
    		shutdownNow();
    		return false;
    	}
    	return true;
	}
	
	/**
	 * The event is raised with the answer whether or not compression is accepted; a failure leaves
	 * the flag unchanged and is only recorded.
	 */
	private void turnCompressionOn() {
    	try {
    		compressionSupported = new XFeatureCompressionCommand().execute(this).get();
    		raiseEvent(new XFeatureCompressionEvent(this, this.compressionSupported));
    		if (!compressionSupported) {
    			log.warn("Unable to use XFeature Compression");
    		}
    	} catch (InterruptedException exceptionIgnored) {
    		log.debug("", exceptionIgnored);
    	} catch (ExecutionException e) {
    		log.error("", e);
    		exception = e;
    	}
	}
	
    /**
     * Hooks the connection's measurements into this client for the life of a start;
     * disableMeasurement undoes both links on shutdown.
     */
    private void enableMeasurement() {
		measurementSupport.collectMeasurementsFrom(connection);
		measurementSupport.forwardMeasurementsFrom(connection).to(this);
	}
	
	private void disableMeasurement() {
		measurementSupport.stopCollectingMeasurementsFrom(connection);
		measurementSupport.stopForwardingMeasurementsFrom(connection);
	}
	
    public Status getStatus() {
		return clientStatus;
	}
	
	/**
	 * Marks the client SHUTTING_DOWN so new commands fail. If nothing is outstanding it shuts down
	 * at once; otherwise completeCurrentCommand disconnects once the queue drains. Returns true
	 * only for the call that began the shutdown.
	 */
	public boolean prepareToBeExpunged() {
		clientLock.lock();
		try {
	        boolean wasShuttingDown = (clientStatus == Status.SHUTTING_DOWN);
	        synchronized (this) {
	        	// Written under the monitor so the status change cannot interleave with
	        	// onMessage's handling of a line.
	        	clientStatus = Status.SHUTTING_DOWN;
	        }
	        if (isQuiesced()) {
	        	shutdown();
	        }
	        return !wasShuttingDown;
		} finally {
			clientLock.unlock();
		}
	}
	
	/**
	 * Fires ReadyForCommandEvent only when ACTIVE with a free slot; a BLOCKED client stays silent
	 * until its non-pipelining command completes.
	 */
	public void release() {
		if (clientStatus != Status.ACTIVE) {
			log.debug(String.format("not releasing client that's not ACTIVE %s", this));
		} else {
			if (isReadyForCommand()) {
				log.debug(String.format("release: %s", this));
				raiseEvent(new ReadyForCommandEvent(this));
			} else {
				log.debug(String.format("release called on %s, but did not fire event because it is not ready for command.  commandQueue capacity = %d remaining with %d in q", this, commandQueue.remainingCapacity(), commandQueue.size()));
			}
		}
	}
	
	public boolean isQuiesced() {
		return  commandQueue.size() == 0 && (currentResponseHandler == null);
	}
	
    /**
     * Excludes BLOCKED so nothing is advertised for pipelining behind a command that does not
     * support it.
     */
    public boolean isReadyForCommand() {
    	return clientStatus == Status.ACTIVE && commandQueue.remainingCapacity() > 0;
    }
	
	
	/**
	 * Sets INACTIVE even without a connection, which makes later commands fail immediately.
	 */
	private void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
		clientStatus = Status.INACTIVE;
	}
	
	/**
	 * Graceful shutdown: waits up to 10 × 250 ms (2.5 s) for outstanding responses, then
	 * shuts down forcibly, failing pending handlers. Status becomes INACTIVE first, so new
	 * commands fail at once. If interrupted, it stops waiting.
	 */
	public void shutdown() {
		log.info("Shutting down client " + clientId);
		
		clientStatus = Status.INACTIVE;
		
		int attempts = 10;
        while (!isQuiesced() && (attempts-- > 0)) { 
        	log.info("Waiting for client to quiesce " + commandQueue.size());

            try { Thread.sleep(250); } catch (InterruptedException e) { 
            	log.error("Interrupted while waiting for the client to quiesce.");
            	Thread.currentThread().interrupt();
            	break;
            }
        }
        if (!isQuiesced()) {
        	log.error("Client did not quiesce, abandoning the client.");
        	// Keeps an earlier failure, such as a dropped connection, so handlers see the original
        	// cause.
        	if (exception == null) {
        		exception = new ClientShuttingDownException();
        	}
        	shutdownNow();
        	return;
        }
        // Reached only when quiesced, so no handlers remain to fail.
        disconnect();
        disableMeasurement();
        raiseEvent(new ClientShutdownEvent(this));
	}

	/**
	 * Forced shutdown: disconnects without waiting and fails every pending handler with the stored
	 * exception. That exception is null if none was recorded. It holds the client's monitor, as
	 * onMessage does, so a caller thread and the I/O thread never take handlers at the same time.
	 */
	public synchronized void shutdownNow() {
		log.info("Forcibly shutting down client " + clientId);
	    
		clientStatus = Status.INACTIVE;
        
        disconnect();
        
        // When no response is in progress the queue head is taken so the loop starts; poll returns
        // null once the queue is empty, ending the loop.
        if (currentResponseHandler == null && commandQueue.size() > 0) {
        	currentResponseHandler = commandQueue.poll();
        }
        
        while (null != currentResponseHandler) {
            currentResponseHandler.setError(exception);
            currentResponseHandler = commandQueue.poll();
        } 
        
        disableMeasurement();
        raiseEvent(new ClientShutdownEvent(this));
	}

	/**
	 * CONNECTING, ACTIVE and BLOCKED all queue and send, which lets start run commands before
	 * setup ends. A full queue blocks put while clientLock is held, stalling other callers too.
	 * The handler is queued before sending so a fast response always finds it.
	 */
	public void executeCommand(ResponseHandler responseHandler, NNTPCommand command) {
		clientLock.lock();
		try {
			if (clientStatus == Status.INACTIVE) {
				responseHandler.setError(exception);
			} else if (clientStatus == Status.SHUTTING_DOWN) {
				responseHandler.setError(new ClientShuttingDownException());
			} else {
				try {
					commandQueue.put(responseHandler);
				} catch (InterruptedException e) {
					responseHandler.setError(e);
					return;
				}
				// BLOCKED withholds ReadyForCommandEvent until this command's response completes
				// with an empty queue; later callers can still queue.
				if (!command.supportsPipelining()) {
					synchronized (this) {
						clientStatus = Status.BLOCKED;
					}
				}
				
				try {
					connection.sendCommand(command);
				} catch (ConnectionDroppedException e) {
					log.info("Connection has been dropped for client " + clientId);
					exception = e;
					shutdownNow();
				}
				release();
			}
		} finally {
			clientLock.unlock();
		}
	}
	
	public MeasurementCollector getMeasurementCollector() {
		return measurementSupport;
	}
	
	/**
	 * Called once a response is fully received. BLOCKED is cleared only when no other response is
	 * pending, and a deferred shutdown disconnects once the queue is empty. The handler is finished
	 * last, so a caller waiting on it sees the status that follows the response. Called only from
	 * onMessage, under the client's monitor.
	 */
	private void completeCurrentCommand() {
		ResponseHandler finished = currentResponseHandler;
		currentResponseHandler = null;
		if (commandQueue.isEmpty()) {
			if (clientStatus == Status.BLOCKED) {
				clientStatus = Status.ACTIVE;
			}
			if (clientStatus == Status.INACTIVE || clientStatus == Status.SHUTTING_DOWN) {
				disconnect();
			} 
		}
		finished.finish();
		// A slot has just freed, so this may announce readiness for the next command.
		release();
	}
	
	public NewsgroupInfo getCurrentNewsgroupInfo() {
		log.debug("Current newsgroupInfo:" + currentGroup);
		return currentGroup;
	}
	
	public void setCurrentNewsgroupInfo(NewsgroupInfo currentGroup) {
		log.debug("Current newsgroupInfo:" + currentGroup);
		this.currentGroup = currentGroup;
		log.debug("Post newsgroupInfo:" + currentGroup);
	}
	

	public int getClientId() {
		return clientId;
	}
	
	public OverviewFormat getOverviewFormat() {
		return overviewFormat;
	}

	public boolean isCompressionSupported() {
		return compressionSupported;
	}
    
	public void setCompressionSupported(boolean compressed) {
		this.compressionSupported = compressed;
	}

	
	public void registerListener(EventListener listener) {
		eventSupport.registerListener(listener, this);
	}
	
	public void unregisterListener(EventListener listener) {
		eventSupport.unregisterListener(listener, this);
	}
	
	public void raiseEvent(Event event) {
		eventSupport.raiseEvent(event);
	}
	
	@Override
	public String toString() {
		return String.format("%s client(thread = %d, objectid = %d, clientStatus = %s, commandQueue = %d remaining of %d total)", 
				             connection, Thread.currentThread().getId(), hashCode(), clientStatus, commandQueue.remainingCapacity(), commandQueue.size());
	}
	
	/**
	 * Orders clients by ascending id.
	 */
	public int compareTo(Client client) {
		return clientId - client.getClientId();
	}

	
	/**
	 * Null when the client has no connection.
	 */
	public ConnectionInfo getConnectionInfo() {
		return connection == null ? null : connection.getConnectionInfo();
	}
	
	public boolean isPooled() {
		return pooled;
	}

	/**
	 * Callbacks from the connection; onMessage is called once per received line.
	 */
	private class PipeliningNNTPHandler implements ConnectionHandler {

		public void onConnect() {
			log.debug("Client " + clientId + " connection established");

			// Makes the client ready to accept and advertise commands.
			clientStatus = Status.ACTIVE;
			eventSupport.raiseEvent(new ClientConnectedEvent(PipeliningClient.this));
		}

		public void onException(Exception e) {
			log.error("Error on connection, shutting down client now");
			exception = e;
			shutdownNow();
		}

		/**
		 * An INACTIVE client disconnected on purpose, so only unexpected drops are treated as
		 * failures.
		 */
		public void onDisconnect() {
			log.debug("Client " + clientId + " detected socket disconnect");
			if (clientStatus != Status.INACTIVE) {
				log.debug("Client " + clientId + " forcibly disconnecting");
				exception = new SocketException("Socket Disconnect");
		        shutdownNow();
			}
		}

		/**
		 * Runs under the client monitor, the one shutdownNow holds, so handlers are never taken by
		 * two threads at once. With no current handler the line is the status line of the next
		 * queued command. Otherwise it is either a second status line after sent data or a data
		 * line of a multi-line response.
		 */
		public void onMessage(String line) {
			synchronized (PipeliningClient.this) {

				if (null == currentResponseHandler) {
					currentResponseHandler = commandQueue.poll();

					if (null != currentResponseHandler) {

						currentResponseHandler.start();
						latestResponse = Response.parseResponse(line);

						// Three cases: the server wants data (the handler stays current and the
						// next line is its final status), a multi-line body follows (lines go to
						// the handler until a lone "."), or a single line completes the command.
						if (latestResponse.getResponseCode().isSuccess() && latestResponse.getResponseCode().dataExpected()) {
							// the server is waiting for the data of the current command
							connection.sendData(currentResponseHandler.getData());

						} else if (latestResponse.getResponseCode().dataFollows()) {
							// we got data follows notice, so we need to pass the
							// upcoming lines to the current response handler
							currentResponseHandler.handleResponse(latestResponse);
						
							// We need to decompress data that is coming in via Gzip
							if (latestResponse.isCompressed()) {
								try {
									// Decompression is enabled before the next line is read, so the
									// data lines that follow are decompressed. A failure here shuts
									// the client down.
									connection.decompressOn(true);
								} catch (IOException e) {
									log.error("Unable to turn decompression on in connection", e);
									exception = e;
									shutdownNow();
								}
							}

						} else {
							// single line response, we're done
							currentResponseHandler.handleResponse(latestResponse);
							completeCurrentCommand();
						} 
					} else {// currentResponseHandler is null
						// A line with no queued command waiting for it, such as a notice sent by
						// the server on its own.
						handleUnexpectedMessage(line);
					}
				} else {
					// current response handler is not null
					if (latestResponse != null && 
						latestResponse.getResponseCode().dataExpected()) {
						latestResponse = Response.parseResponse(line);
						currentResponseHandler.handleResponse(latestResponse);
						completeCurrentCommand();
					} else {
						// Dot-stuffing: a lone "." ends the body, and other lines lose one leading
						// dot, so "..x" is passed on as ".x".
						if (line.startsWith(".")) {
							if (1 == line.length()) {
								// we got end of data!
								completeCurrentCommand();
							} else {
								// remove the dot, then its data
								currentResponseHandler.handleProtocolLine(line.substring(1));
							}
						} else {
							// data line!
							currentResponseHandler.handleProtocolLine(line);
						}
					} 
				}
			}
		}
		
		/**
		 * Only a SERVER_TIMEOUT whose arguments join to "time out", ignoring case, triggers a
		 * graceful shutdown; any other unexpected line is only logged.
		 */
		private void handleUnexpectedMessage(String message) {
			Response response = Response.parseResponse(message);
			log.info("Unexpected message received on client " + clientId + ": " + message);
				if (response != null) {
					switch (response.getResponseCode()) {
				    	case SERVER_TIMEOUT:
				    		// Arguments are joined with single spaces, so a line whose arguments
				    		// are "Time" and "Out" yields "Time Out" and matches.
				    		if (StringUtils.equalsIgnoreCase("time out", StringUtils.join(response.getArguments(), " "))) {
				    			log.info("Client " + clientId + " has time timed out");
				    			shutdown();
				    		}
				    		break;
				    	default:;
				    }
				}
		}
	}
}
