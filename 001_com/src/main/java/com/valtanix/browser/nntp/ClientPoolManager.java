package com.valtanix.browser.nntp;

import com.valtanix.browser.server.Server;
import com.valtanix.common.event.EventSource;

/**
 * Manages NNTPClient instances
 */
public interface ClientPoolManager extends EventSource {

    /**
     * The number of clients in the pool that are not occupied by some other activity
     */
    static public final int BASELINE_CLIENT_COUNT = 2;

    /**
     * Use this value to indicate that the ClientPool may have no maximum size
     */
    static public final int UNLIMITED_CLIENT_COUNT = 0;

    /**
     * clientCount may be UNLIMITED_CLIENT_COUNT (0) so the pool has no maximum size.
     */
    ClientPool createClientPool(int clientCount);

    boolean isConnected();

    boolean isSslActive();

    /**
     * connect, disconnect and reconnect act on the pool as a whole, not on single clients.
     */
    public void connect();

    public void disconnect();

    public void reconnect();

    /**
     * If an error exists in the pool then an exception will be thrown with the specific cause
     * 
     * @throws any error present in the client pool.
     */
    boolean checkError();

    /**
     * Updates the connections for the pool
     * 
     * @throws UnableToShrinkPoolException
     */
    public void updateConnections(Server server) throws UnableToShrinkPoolException;
}
