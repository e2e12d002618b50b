package com.valtanix.browser.nntp;

import com.valtanix.common.event.DetailSupplier;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;
import com.valtanix.nntp.protocol.ConnectionInfo;

/**
 * An event to indicate that the client is connected to the server
 */
public class ConnectedEvent extends Event implements DetailSupplier {
    /**
     * SimpleClientPool fills this with the client's id.
     */
    private final int connectionNumber;
    private final boolean compressionSupported;
    private final ConnectionInfo connectionInfo;

    /**
     * An event to indicate that the client is connected to the server
     * 
     * @param source
     *            the source of the event (must not be null)
     */
    public ConnectedEvent(EventSource source, int connectionNumber, boolean compressionSupported,
            ConnectionInfo connectionInfo) {
        super(source);
        this.connectionNumber = connectionNumber;
        this.compressionSupported = compressionSupported;
        // connectionInfo must be non-null because getDetailParameters reads it. SimpleClientPool
        // only raises this event when it is present.
        this.connectionInfo = connectionInfo;
    }

    @Override
    public Object[] getDetailParameters() {
        // Order is positional: number, remote host, remote port, local port, then compression as 1
        // or 0.
        return new Object[] { connectionNumber, connectionInfo.getRemoteHost(), connectionInfo.getRemotePort(),
                connectionInfo.getLocalPort(), compressionSupported ? 1 : 0 };
    }
}
