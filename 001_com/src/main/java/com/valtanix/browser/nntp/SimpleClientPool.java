package com.valtanix.browser.nntp;

import com.valtanix.browser.server.Server;
import com.valtanix.common.InvalidStateException;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSource;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.ClientConnectedEvent;
import com.valtanix.nntp.protocol.ClientCreatedEvent;
import com.valtanix.nntp.protocol.ClientShutdownEvent;
import com.valtanix.nntp.protocol.ConnectionInfo;
import com.valtanix.nntp.protocol.ReadyForCommandEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import net.jcip.annotations.ThreadSafe;

import org.apache.log4j.Logger;

/**
 * Manages a pool of NNTPClient instances which are used to perform client-scpecific server operations
 * 
 * Clients that become connected or ready for a command are placed on the availableClients queue, from which
 * takeClient() hands them out for exclusive use. If no client is available, takeClient() waits for the next one.
 * 
 * Events raised by the clients are queued and processed by a worker thread, then propagated to all listeners
 * registered with this pool.
 */
@ThreadSafe
public class SimpleClientPool implements ClientPool, EventSource, EventListener {
    private static final Logger log = Logger.getLogger(SimpleClientPool.class);
    /**
     * Core pool size of the executor used to start disconnected clients.
     */
    private static final int DEFAULT_MINIMUM_CONNECTIONS = 10;

    /**
     * One thread, so queued client events are processed one run at a time, in arrival order.
     */
    private final ScheduledExecutorService workerExecutor;
    private Server server;

    /**
     * The allClients list is a collection of clients in the pool. It is the only data structure that has all
     * clients so that it can be used as a basis of creating consistent list subsets.
     */
    private final List<Client> allClients;
    /**
     * Keeps track of clients that are not currently connected.
     */
    private final Set<Client> disconnectedClients;
    /**
     * Keeps track of all the clients that are available for general purpose.
     */
    private final LinkedBlockingQueue<Client> availableClients;

    private final EventSupport eventSupport;
    /**
     * The queuedEvents is a queue of events received from any NNTPClient instance. These need to be mainained in a
     * queue since these events can arrive at any time and the pool thread must process them.
     */
    private final ConcurrentLinkedQueue<Event> queuedEvents;
    /**
     * Guards changes to the client lists and status transitions. Take it before
     * availableClientsLock and never while holding that lock.
     */
    private final ReentrantLock listLock;
    private volatile ScheduledFuture<?> workerScheduledFuture;
    /**
     * A plain list, touched only while listLock is held.
     */
    private final List<Client> terminatingClients;

    /**
     * A lock protects all available clients data structures.
     */
    private final ReentrantLock availableClientsLock = new ReentrantLock();
    /**
     * Signalled when a client is queued and when a client shuts down.
     */
    private final Condition availableClientsCondition = availableClientsLock.newCondition();
    private volatile Status poolStatus;

    /**
     * Constructor for creating a ClientPool for the given server. Clients are created and connected by
     * {@link #start()}.
     */
    public SimpleClientPool(final Server server) {
        this.workerExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Client Pool Worker");
                // Non-daemon, so this thread keeps the JVM alive while it exists.
                thread.setDaemon(false);
                return thread;
            }
        });
        this.server = server;
        allClients = new CopyOnWriteArrayList<Client>();
        disconnectedClients = new CopyOnWriteArraySet<Client>();
        /*
         * Note that this must be a queue because it is maintained in the order of when the clients became available.
         */
        availableClients = new LinkedBlockingQueue<Client>();
        this.terminatingClients = new LinkedList<Client>();
        queuedEvents = new ConcurrentLinkedQueue<Event>();
        this.eventSupport = new SimpleEventSupport();
        poolStatus = Status.IDLE;
        listLock = new ReentrantLock();
    }

    /**
     * Called on every takeClient and every wait loop. When the pool is full and connected it does
     * nothing. listLock is reentrant, so updateServerConnections can call this while holding it.
     */
    public void start() {
        // Only allow one thread to update the object at a time for all following aspects.
        listLock.lock();
        try {
            // HALTED is final: a halted pool is never refilled or reconnected.
            if (poolStatus == Status.HALTED) {
                return;
            }
            switch (poolStatus) {
            case IDLE:
            case INACTIVE:
                if (workerScheduledFuture == null || workerScheduledFuture.isCancelled()) {
                    // Drains events every 50 ms, starting at once. It is rescheduled only when no
                    // run is scheduled or the last one was cancelled.
                    workerScheduledFuture = workerExecutor.scheduleAtFixedRate(new Worker(), 0, 50,
                            TimeUnit.MILLISECONDS);
                }
                break;
            }
            if (allClients.size() < server.getMaximumConnections()) {
                // Set the correct number of clients in the pool
                for (int x = allClients.size(); x < server.getMaximumConnections(); x++) {
                    Client nc = server.getClientFactory().createPoolClient();
                    // The pool registers as listener before the client starts, so the client's
                    // connect and ready events reach queuedEvents.
                    nc.registerListener(this);
                    raiseEvent(new ClientCreatedEvent(this, nc));
                    allClients.add(nc);
                    disconnectedClients.add(nc);
                }
            }
            if (!disconnectedClients.isEmpty()) {
                ThreadFactory tf = new ThreadFactory() {

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread th = new Thread(r);
                        th.setName(String.format("Connecting Thread-%d", th.getId()));
                        log.info("Connecting Thread-" + th.getId() + " created");
                        th.setDaemon(false);
                        return th;
                    }

                };
                // 10 core threads, up to 50 threads and 50 queued tasks. With 100 starts pending,
                // another submit is rejected.
                ExecutorService serviceExecutor = new ThreadPoolExecutor(DEFAULT_MINIMUM_CONNECTIONS, 50, 10,
                        TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(50), tf);
                List<Future<Client>> startFutures = new ArrayList<Future<Client>>();
                for (final Client client : disconnectedClients) {
                    if (client.canStart()) {
                        startFutures.add(serviceExecutor.submit(new Callable<Client>() {

                            @Override
                            public Client call() throws Exception {
                                log.info("Starting client: " + client.getClientId() + " Object: " + client);
                                client.start();
                                ConnectionInfo connectionInfo = client.getConnectionInfo();
                                // ConnectedEvent reads connectionInfo, so no event is raised
                                // without it.
                                if (connectionInfo != null) {
                                    raiseEvent(new ConnectedEvent(SimpleClientPool.this, client.getClientId(), client
                                            .isCompressionSupported(), connectionInfo));
                                }
                                return client;
                            }
                        }));
                    }
                }

                // Waits for every start while holding listLock, so other start, shutdown and
                // worker bookkeeping calls wait until all attempts end.
                for (Future<Client> startFuture : startFutures) {
                    try {
                        startFuture.get();
                    } catch (InterruptedException e) {
                        log.debug("", e);
                        Thread.currentThread().interrupt();
                        break;
                    } catch (ExecutionException e) {
                        if (e.getCause() instanceof InvalidStateException) {
                            log.info("Client is not startable -- likely harmless", e.getCause());
                            continue;
                        }
                        // Something went wrong with connection, just shutdown now
                        log.error("", e);
                        // One failed start halts the whole pool and stops waiting for the rest.
                        shutdownNow();
                        break;
                    } catch (InvalidStateException e) {
                        log.info("Client is not startable -- likely harmless", e);
                    }
                }
                // Clients already in availableClients stop counting as disconnected. The others
                // are cleared when the worker handles their connected event.
                disconnectedClients.removeAll(availableClients);
                // Running start tasks finish; idle threads then end.
                serviceExecutor.shutdown();
            }
            // Update the pool status
            if (poolStatus != Status.HALTED) {
                poolStatus = Status.ACTIVE;
            }
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Cleanly shutdown this ClientPool, disconnect connections and cancel worker thread.
     */
    @Override
    public void shutdown() {
        // Keeps the client lists and sets INACTIVE rather than HALTED, so the next takeClient
        // restarts the worker.
        listLock.lock();
        try {
            if (workerScheduledFuture != null) {
                // Interrupts a running drain. Events still in queuedEvents stay queued.
                workerScheduledFuture.cancel(true);
            }
            poolStatus = Status.INACTIVE;
            for (Client client : allClients) {
                client.shutdown();
            }
            clearAvailableClients();
            log.info("Client pool has been shut down");
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Shutdown this ClientPool forcefully terminating the connections then shutting down
     */
    @Override
    public void shutdownNow() {
        listLock.lock();
        try {
            if (workerScheduledFuture != null) {
                workerScheduledFuture.cancel(true);
            }
            workerExecutor.shutdownNow();
            // From here takeClient always throws.
            poolStatus = Status.HALTED;
            for (Client client : allClients) {
                client.shutdownNow();
            }
            allClients.clear();
            disconnectedClients.clear();
            clearAvailableClients();
            availableClientsLock.lock();
            try {
                availableClientsCondition.signalAll();
            } finally {
                availableClientsLock.unlock();
            }
            log.info("Client pool has been forcibly shut down");
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Gets some connection that is available for further use.<br/>
     * 
     * Note that any exception indicates that something about the software state has been broken and that it likely
     * needs to be restarted.
     * 
     * @return a client available for immediate use.
     * 
     * @throws ClientPoolShutdownException
     *             if the pool has been forcibly shut down
     */
    @Override
    public Client takeClient() throws ClientPoolShutdownException, InterruptedException {
        // Checked before start() so a halted pool is never restarted.
        if (poolStatus == Status.HALTED) {
            throw new ClientPoolShutdownException();
        }
        start();
        Client client = takeNextAvailableWorkSlotInPool();
        if (client == null) {
            throw new ClientPoolShutdownException();
        }
        return client;
    }

    /**
     * Blocks with no timeout until a client is queued or a client shuts down. The taken client is
     * removed from the queue, so the caller uses it alone until it signals ready again. Returns null
     * once the pool is halted.
     */
    private Client takeNextAvailableWorkSlotInPool() throws InterruptedException {
        log.debug(String.format("taking client from pool with %d members.  Thread = %d", availableClients.size(),
                Thread.currentThread().getId()));

        Client nextClient = null;

        while (nextClient == null) {
            if (poolStatus == Status.HALTED) {
                return null;
            }
            // Restarts the worker and reconnects clients if the pool went INACTIVE while waiting.
            start();
            availableClientsLock.lock();
            try {
                // Only wait when no client is available; a signal without a client makes the loop retry.
                if (availableClients.isEmpty() && poolStatus != Status.HALTED) {
                    availableClientsCondition.await();
                }
                nextClient = availableClients.poll();
            } finally {
                availableClientsLock.unlock();
            }
        }

        log.debug(String.format("Taking next available work slot %s in pool with %d members after take", nextClient,
                availableClients.size()));
        return nextClient;
    }

    /**
     * Null and already queued clients are ignored.
     */
    private void addClientToAvailableQueue(Client client) {
        log.debug(String.format("Adding client %s to availableClients with %d members", client, availableClients.size()));
        // The contains check and the offer must happen under the same lock so a client is never queued twice.
        availableClientsLock.lock();
        try {
            if (client == null || availableClients.contains(client)) {
                return;
            }
            if (availableClients.offer(client)) {
                log.debug(String.format("added client %s to pool with %d members", client, availableClients.size()));
            } else {
                log.error("Failed to add client to the pool.  AvailableClients.size = " + availableClients.size());
            }
            // Wakes every waiter. Only one gets the client; the rest find the queue empty and
            // loop.
            availableClientsCondition.signalAll();
        } finally {
            availableClientsLock.unlock();
        }
    }

    private void clearAvailableClients() {
        availableClientsLock.lock();
        try {
            availableClients.clear();
        } finally {
            availableClientsLock.unlock();
        }
    }

    /**
     * Only called with listLock held. Example: if all 3 clients shut down, none remain connected
     * and the pool becomes INACTIVE. The next start() then tries to restart the clients that can
     * start.
     */
    private void makeClientDisconnected(Client client) {
        availableClientsLock.lock();
        try {
            availableClients.remove(client);
        } finally {
            availableClientsLock.unlock();
        }
        disconnectedClients.add(client);

        Set<Client> idleClients = new LinkedHashSet<Client>(allClients);
        idleClients.removeAll(disconnectedClients);
        if (idleClients.isEmpty() && poolStatus != Status.HALTED) {
            // No connected clients remain
            poolStatus = Status.INACTIVE;
        }
    }

    /**
     * Called on client threads. Only the worker thread acts on the event.
     */
    @Override
    public void receiveEvent(Event msg) {
        // Add the message to the event queue for processing. Immediate processing
        // of these events presents a threading problem
        queuedEvents.offer(msg);
    }

    @Override
    public List<Client> removeAllClients() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void raiseEvent(Event event) {
        eventSupport.raiseEvent(event);
    }

    @Override
    public void registerListener(EventListener listener) {
        eventSupport.registerListener(listener, this);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        eventSupport.unregisterListener(listener, this);
    }

    public Status getStatus() {
        return poolStatus;
    }

    /**
     * Example: 5 clients and a maximum of 3. numberToRemove starts at -2, the first two clients in
     * list order are marked, and the final check leaves it at 1.
     */
    public void updateServerConnections(Server server) {
        this.server = server;
        listLock.lock();
        try {
            int currentConnections = server.getMaximumConnections();
            int numberToRemove = currentConnections - allClients.size();
            for (Iterator<Client> iterator = allClients.iterator(); numberToRemove++ < 0 && iterator.hasNext();) {
                Client client = iterator.next();
                log.info("Marking client for disconnection: " + client);
                availableClientsLock.lock();
                try {
                    availableClients.remove(client);
                } finally {
                    availableClientsLock.unlock();
                }
                // Marked clients stop counting as disconnected. They are kept in
                // terminatingClients so their shutdown is not treated as a disconnect.
                disconnectedClients.remove(client);
                terminatingClients.add(client);
                client.prepareToBeExpunged();
            }
            // Removed after the loop because a CopyOnWriteArrayList iterator is a snapshot and
            // does not support remove.
            allClients.removeAll(terminatingClients);

            // If we've added more clients and if the minimum connections has expanded
            // start anew
            if (numberToRemove > 0) {
                start();
            }

        } finally {
            listLock.unlock();
        }
    }

    public int getNumberOfClients() {
        return allClients == null ? 0 : allClients.size();
    }

    /**
     * Worker class for updating status and moving information for the various clients in the list.
     * 
     */
    private class Worker implements Runnable {
        /**
         * Each run drains the whole queue. Pool bookkeeping runs before an event is forwarded, so
         * listeners see the updated pool state.
         */
        @Override
        public void run() {
            Event event = null;
            while ((event = queuedEvents.poll()) != null) {
                if (event instanceof ClientConnectedEvent) {
                    respondToClientConnected((Client) event.getSource());
                }
                if (event instanceof ReadyForCommandEvent) {
                    respondToClientReady((Client) event.getSource());
                }
                if (event instanceof ClientShutdownEvent) {
                    respondToClientShutdown((Client) event.getSource());
                }
                // Raise the events corresponding to the client event. The same message is
                // passed along.
                raiseEvent(event);
            }
        }

        private void respondToClientConnected(Client client) {
            // Events from clients outside the pool are still forwarded but leave pool state
            // unchanged.
            if (!client.isPooled()) {
                return;
            }
            listLock.lock();
            try {
                disconnectedClients.remove(client);
                addClientToAvailableQueue(client);
            }
            finally {
                listLock.unlock();
            }
            log.debug(String.format("respondToClientConnected: %s(poolSize = %d)", client, availableClients.size()));
        }

        private void respondToClientReady(Client client) {
            log.debug(String.format("respondToClientReady: %s(poolSize = %d)", client, availableClients.size()));
            if (!client.isPooled()) {
                return;
            }
            // The event may be stale by the time it is processed, so the client's current state
            // decides.
            if (client.isReadyForCommand()) {
                addClientToAvailableQueue(client);
            }
        }

        private void respondToClientShutdown(final Client client) {
            if (!client.isPooled()) {
                return;
            }
            log.debug(String.format("respondToClientShutdown: %s", client));

            listLock.lock();
            try {
                // Clients dropped by updateServerConnections are forgotten here. Any other
                // shutdown counts as a disconnect and may make the pool INACTIVE.
                if (terminatingClients.contains(client)) {
                    terminatingClients.remove(client);
                } else {
                    makeClientDisconnected(client);
                }
            } finally {
                listLock.unlock();
            }

            availableClientsLock.lock();
            try {
                // Ensures that any threads awaiting a connection return up the chain.
                availableClientsCondition.signalAll();
            } finally {
                availableClientsLock.unlock();
            }
        }
    }
}
