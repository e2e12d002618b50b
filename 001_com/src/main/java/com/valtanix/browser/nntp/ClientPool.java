package com.valtanix.browser.nntp;

import com.valtanix.nntp.protocol.Client;

import java.util.List;

/**
 * This class acts as a pool for running the NNTPClient objects on background threads.
 */
public interface ClientPool {
    /**
     * SimpleClientPool's use: IDLE before start, ACTIVE after start, INACTIVE after shutdown or
     * once no client is connected, HALTED after shutdownNow.
     */
    static public enum Status {
        IDLE, ACTIVE, INACTIVE, HALTED
    }

    /**
     * 
     * Blocks until a client is available.
     * 
     * @return The next available client in the pool
     */
    Client takeClient() throws InterruptedException;

    /**
     * Starts the client pool runnables running.
     */
    public void start();

    public List<Client> removeAllClients();

    public void shutdown();

    /**
     * In SimpleClientPool this status is final: takeClient then always throws
     * ClientPoolShutdownException.
     */
    public void shutdownNow();
}
