/*
 * Acts as the executor for one NntpConnection, passing commands and data straight to it. Its flags
 * are volatile because the startup thread sets them while bus event handlers read them. startup
 * marks it available and announces it, and finishSession does nothing before that. On system
 * shutdown it waits briefly for availability, then disconnects. On a death event for its own
 * connection it disconnects and announces its own death.
 */
package com.valtanix.workengine.worker.nntp;

import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.SystemShutdownEvent;
import com.valtanix.workengine.event.events.nntp.NntpConnectionDeathEvent;
import com.valtanix.workengine.worker.AbstractExecutor;
import com.valtanix.workengine.worker.ExecutorType;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class NntpExecutor extends AbstractExecutor {

	private final static Logger log = Logger.getLogger(NntpExecutor.class);
	private final NntpConnection connection;

	/**
	 * Set by startup and finishSession and cleared once shutdown starts; the shutdown handler
	 * polls it before disconnecting.
	 */
	protected volatile boolean available = false;
	private volatile boolean started = false;

	protected NntpExecutor(NntpConnection connection, ExecutorType type) {
		super(type);
		this.connection = connection;
		AnnotationProcessor.process(this);
	}

	public NntpExecutor(NntpConnection connection) {
		this(connection, ExecutorType.Nntp);
	}

	/**
	 * Every executor compares equal to any other object.
	 */
	public int compareTo(Object other) {
		return 0;
	}

	public void executeCommand(NNTPCommand cmd) {
		// Sends with a null interactor, so nothing is queued to receive the reply.
		executeCommand(cmd, null);
	}

	public void executeCommand(NNTPCommand cmd, NntpResponseInteractor interactor) {
		connection.executeCommand(cmd, interactor);
	}

	public void sendData(String data) {
		connection.sendData(data);
	}

	/**
	 * We're only interested in starting executors based on the connection we
	 * have started and up and then giving the executors a turn in which they
	 * may run.
	 */
	public void startup() {
		started = true;
		available = true;
		EventMaster.get().publish(EventFactory.buildExecutorAvailableEvent(this));
	}
	
	public void finishSession() {
	    // Before startup, both the base session handling and the availability change are skipped.
	    if(started){
	        available = true;
	        super.finishSession();
	    }
	}

	@EventSubscriber(eventClass = SystemShutdownEvent.class)
	public void receiveSystemShutdownEvent(SystemShutdownEvent arg) {
		// Polls up to 10 times at 250 ms, about 2.5 s in all. When every try is used, the
		// post-decrement leaves the count at -1, which triggers the log below. The connection is
		// disconnected either way; only an interrupt returns before that.
		int savedlives = 10;
		while ((!available) && ((savedlives--) > 0)) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				// we are supposed to be shutting down, so get out!
				log.error("Interrupted, abandoning our job of shutting down the NNTP connection!");
				return;
			}
		}

		available = false;
		if (savedlives <= 0) {
			log.error("Client did not quiesce, abandoning the executor and its connection.");
		}

		connection.disconnect();
	}

	public OverviewFormat getOverviewFormat() {
		return connection.getOverviewFormat();
	}
	
	@EventSubscriber(eventClass=NntpConnectionDeathEvent.class)
	public void onNntpConnectionDeathEvent(NntpConnectionDeathEvent event){
	    // Events for any other connection are ignored.
	    if(connection != null && connection.equals(event.getNntpConnection())){
	        log.debug(String.format("Caught a connection death event %s", event.getNntpConnection()));
	        try {
                connection.disconnect(); // just in case, we don't want it around any more.
            } catch (Exception e){
                log.error("Failed to disconnect my connection.", e);
            }
	        // Announces this executor's death only after trying to disconnect, even if that
	        // disconnect throws.
	        EventMaster.get().publish(EventFactory.buildNntpExecutorDeathEvent(this, "Received connection death event"));
	    }
	}
	
	@Override
	public String toString() {
		return String.format("NntpExecutor %d", getId());
	}
	
	protected NntpConnection getNntpConnection(){
	    return connection;
	}
}
