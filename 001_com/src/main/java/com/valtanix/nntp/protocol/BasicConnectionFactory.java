/*
 * Creates plain BasicConnection objects for one fixed host and port; each created connection
 * differs only by its id.
 */
package com.valtanix.nntp.protocol;

import org.apache.log4j.Logger;

public class BasicConnectionFactory implements ConnectionFactory {

    private static final Logger log = Logger.getLogger(BasicConnectionFactory.class);

    private final String hostname;
    private final int port;
    
    public BasicConnectionFactory(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public Connection createConnection(int id) {
        log.debug("Created new BasicConnection for: " + hostname + ":" + port);
        return new BasicConnection(hostname, port, id);
    }

    /**
     * Static shortcut that builds the same connection without a factory instance and without the
     * debug log line.
     */
    public static Connection buildAConnection(String hostname, int port, int id) {
        return new BasicConnection(hostname, port, id);
    }

}
