/*
 * Holds the local port and the remote host and port of a connection as fixed values, mainly for
 * display through toString.
 */
package com.valtanix.nntp.protocol;

/**
 * The two ends of a connected socket.
 */
public class ConnectionInfo {

    private final int localPort;
    private final String remoteHost;
    private final int remotePort;

    public ConnectionInfo(int localPort, String remoteHost, int remotePort) {
        this.localPort = localPort;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    /**
     * For example "local port 50123 -> news.example.com:563".
     */
    @Override
    public String toString() {
        // The host is printed as given, so a null host shows as "null" in the text.
        return "local port " + localPort + " -> " + remoteHost + ":" + remotePort;
    }
}
