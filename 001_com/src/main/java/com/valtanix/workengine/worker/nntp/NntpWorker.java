package com.valtanix.workengine.worker.nntp;

import com.valtanix.browser.server.Server;
import com.valtanix.common.io.RateLimiter;
import com.valtanix.nntp.protocol.Connection;
import com.valtanix.nntp.protocol.ConnectionFactory;
import com.valtanix.nntp.protocol.SSLConnectionFactory;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ExecutorAvailableEvent;
import com.valtanix.workengine.event.events.nntp.NntpConnectionDeathEvent;
import com.valtanix.workengine.event.events.nntp.NntpExecutorDeathEvent;
import com.valtanix.workengine.event.events.nntp.UpdatedServerInfoEvent;
import com.valtanix.workengine.worker.AbstractWorker;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.WorkerType;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * This class is responsible for sending Nntp requests to a server over a set
 * of NntpConnections, keeping the number of connections in line with the
 * server's maximum.
 */
public class NntpWorker
extends AbstractWorker
{
	private static final Logger log = Logger.getLogger(NntpWorker.class);

	private enum StartUpType {DELAYED, IMMEDIATE};

	/**
	 * Backed by ConcurrentHashMap, so event handlers on other threads can add or remove while the
	 * shrink loop iterates, without a ConcurrentModificationException.
	 */
	private Set <NntpConnection> nntpConnections = Collections.newSetFromMap(new ConcurrentHashMap<NntpConnection, Boolean>());
	/**
	 * Connections already dropped from nntpConnections but still busy; each is disconnected when
	 * its executor next becomes available.
	 */
	private Set <NntpConnection> nntpConnectionsClosing = Collections.newSetFromMap(new ConcurrentHashMap<NntpConnection, Boolean>());

	private ConnectionFactory connectionFactory;
	private Server server;
	private ReentrantLock serverLock = new ReentrantLock();

	/**
	 * Creates the Nntp Worker without adding initial connections.
	 */
	public NntpWorker(Server server, ConnectionFactory connectionFactory)
	{
		this(server, connectionFactory, false);
	}

	/**
	 * When addInitialConnections is true, connections up to the server's
	 * maximum are created right away, but not started up yet.
	 */
	public NntpWorker(Server server, ConnectionFactory connectionFactory, boolean addInitialConnections)
	{
		super(ExecutorType.Nntp, ExecutorType.NntpPipelined);
		//Register as an event listener:
		AnnotationProcessor.process(this);

		this.server = server;

		//Setup BandwidthThrottle:
		if(server.isBandwidthThrottled())
		{
			// RateLimiter is a shared singleton, so this setting applies beyond this worker. It is
			// only switched on here, never off.
			RateLimiter.INSTANCE.setEnabled(true);
			RateLimiter.INSTANCE.setTargetRateInKbps(server.getThrottledRateInKbps());
		}

		//Register with eventMaster.
		EventMaster.get().publish(EventFactory.buildRegisterThisWorkerEventFor(this, "NNTP Worker construction"));
		
		//If null is passed in, use the "real" factory:
		this.connectionFactory = connectionFactory;
		if(addInitialConnections)
		{
			// DELAYED creates the connections but leaves them unstarted.
			addNewConnections(this.server.getMaximumConnections(), StartUpType.DELAYED);
		}
		startWorker();
	}

	private void addNewConnections(int count, StartUpType type)
	{

		//Create some connections:
		while(count-->0)
		{
			Connection connection;
			// With no factory given, an SSL connection is built to the server's host and SSL port.
			if (this.connectionFactory == null) {
				connection = SSLConnectionFactory.buildAConnection( server.getHost(),server.getSslPort(), EventMaster.getNextConnectionId());
			} else {
				connection = this.connectionFactory.createConnection(EventMaster.getNextConnectionId());
			}

			// Credentials come from whichever server is current when the connection is created.
			NntpConnection nntpConnection = new NntpConnection(connection, server.getUserCredentials());
			nntpConnections.add(nntpConnection);

			log.info("NntpConnection count " + nntpConnections.size());
			if(type == StartUpType.IMMEDIATE)
			{
				nntpConnection.startUp();
			}
		}
	}

	@Override
	public WorkerType getWorkerType()
	{
		return WorkerType.NNTP;
	}

	/**
	 * This is a much harder number to update than any of the other Workers.
	 * In this case we're going to have to determine newConnections and either
	 * add them or close surplus connections.
	 */
	@EventSubscriber(eventClass = UpdatedServerInfoEvent.class)
	public void onUpdatedServerInfoEvent(UpdatedServerInfoEvent event)
	{
		// Serializes server updates so each delta is measured against the server that was last
		// applied.
		serverLock.lock();
		try
		{
			// This must be computed before this.server is replaced. A maximum going from 4 to 6
			// opens 2 started connections; going from 6 to 4 removes 2.
			int newConnections = event.getServer().getMaximumConnections() - this.server.getMaximumConnections();
			this.server = event.getServer();
			if(newConnections > 0)
			{
				addNewConnections(newConnections, StartUpType.IMMEDIATE);
			}
			else if(newConnections < 0)
			{
				while(newConnections<0)
				{
					// A fresh iterator on each pass takes whichever connection is still tracked.
					Iterator <NntpConnection> itConnections = this.nntpConnections.iterator();
					if(itConnections.hasNext())
					{
						NntpConnection nntpConnection = itConnections.next();
						// A death event on another thread may already have removed this one. The
						// surplus then stays unchanged and the loop tries again.
						if(this.nntpConnections.remove(nntpConnection))
						{
							// A successful removal from the idle Nntp queue means no work is
							// running, so the connection can close at once.
							if(getExecutorQueue(ExecutorType.Nntp).remove(nntpConnection.getExecutor()))
							{
								//Connection currently idle, disconnect now:
								log.info("Disconnecting: " + nntpConnection);
								nntpConnection.disconnect();
							} else {
								//Connection NOT idle, queue up for later:
								log.info("Queuing busy connection for disconnect: " + nntpConnection);
								nntpConnectionsClosing.add(nntpConnection);
							}
							newConnections++;
						}
					} else {
						// The set is empty. The counter still advances so the loop ends when fewer
						// connections exist than the surplus.
						log.error("Not reducing connections... NntpConnection count = " + nntpConnections.size() + " expected: " +  (this.server.getMaximumConnections() - newConnections));
						newConnections++;
					}

				}
			}
		}
		finally
		{
			serverLock.unlock();
		}
	}

	/**
	 * Disconnects connections queued for closing instead of handing their
	 * executor back; other Nntp executors are passed on as usual.
	 */
	@EventSubscriber (eventClass = ExecutorAvailableEvent.class)
	@Override
	public void executorAvailable(ExecutorAvailableEvent event)
	{
		//Check if the Executor is special or not:
		if(event.getExecutor() instanceof NntpExecutor)
		{
			//Special case, this connection has been QUEUED for death.
			NntpConnection nntpConnection = ((NntpExecutor) event.getExecutor()).getNntpConnection();
			// The removal succeeds once per connection, so a queued connection is disconnected
			// once and its executor is never handed back.
			if(nntpConnectionsClosing.remove(nntpConnection))
			{
				log.info("Disconnecting: " + nntpConnection);
				nntpConnection.disconnect();
			} else {
				super.executorAvailable(event);
			}
		}
	}

	/**
	 * Called when a NntpConnection disconnects.  Replace the connection.
	 */
	@EventSubscriber (eventClass = NntpConnectionDeathEvent.class)
	public void onNntpConnectionDeathEvent(NntpConnectionDeathEvent event)
	{
		NntpConnection nntpConnection = event.getNntpConnection();

		//Only replace connections that are still tracked:
		if(this.nntpConnections.remove(nntpConnection))
		{
			//Replace whatever was scrapped, rather than hoping things have worked out.
			addNewConnections(1, StartUpType.IMMEDIATE);
		}
	}

	/**
	 * Capture death of NntpExecutor and remove it from the executor queue.
	 */
	@EventSubscriber(eventClass=NntpExecutorDeathEvent.class)
	public void onNntpExecutorDeathEvent(NntpExecutorDeathEvent event)
	{
		log.warn("Removing executor from " + event.getNntpExecutor().getType() + " executorQueue: " + event.getNntpExecutor());
		// Keeps a dead executor from being handed out from the queue again.
		removeExecutor(event.getNntpExecutor());
	}
}
