package com.valtanix.nntp.protocol;

import com.valtanix.common.InvalidStateException;
import com.valtanix.common.metrics.Measurable;
import com.valtanix.nntp.model.NewsgroupInfo;
import com.valtanix.nntp.model.OverviewFormat;

/**
 * Measurable and Comparable. The ordering is left to implementations.
 */
public interface Client extends Measurable, Comparable<Client> {

    /**
     * Sends the next command to the remote server that 'this' is connected to.
     *
     * @param handler
     * @param cmd
     */
    void executeCommand(ResponseHandler handler, NNTPCommand cmd);

    /**
     * @return TRUE if compression is supported, FALSE otherwise
     */
    public abstract boolean isCompressionSupported();

    /**
     * @return the current newsgroup info; may be null.
     */
    public abstract NewsgroupInfo getCurrentNewsgroupInfo();

    /**
     * Set the current newsgroup info to the argument.
     * The argument can be null.
     *
     * @param ngi the newsgroup that is being set as the current
     *            in this connection.
     */
    public abstract void setCurrentNewsgroupInfo(final NewsgroupInfo ngi);

    /**
     * Does the connection think it's connected to the outside world?
     */
    boolean isReadyForCommand();

    /**
     * Return if the connection is quiesced or not.
     */
    boolean isQuiesced();

    /**
     * Start up the connection.
     */
    public Status start() throws InvalidStateException;

    /**
     * Disconnect the connection from the outside world once its queue is empty.
     */
    void shutdown();

    /**
     * Disconnect the connection from the outside world as soon as possible.
     */
    void shutdownNow();

    /**
     * @return the overview format of this client
     */
    OverviewFormat getOverviewFormat();

    int getClientId();

    ConnectionInfo getConnectionInfo();

    Status getStatus();

    /**
     * getStatus reports one of these. Which transitions are allowed is decided by implementations.
     */
    public static enum Status {
        IDLE,
        CONNECTING,
        ACTIVE,
        RETRYING,
        BLOCKED,
        INACTIVE,
        SHUTTING_DOWN
    }

    /**
     * Prepares 'this' client to be expunged.
     *
     * @return true if the client is ready to be expunged
     */
    boolean prepareToBeExpunged();

    /**
     * Releases 'this' client.
     */
    void release();

    boolean isPooled();

    boolean canStart();
}
