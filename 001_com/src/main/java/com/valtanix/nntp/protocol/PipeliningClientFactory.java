/*
 * Creates PipeliningClients, each with a new connection from the connection factory and sharing
 * this factory's credentials and overview format. Ids come from a static counter shared by every
 * factory instance in the JVM, starting at 1, and the same id is given to the connection.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.model.UserCredentials;

import java.util.concurrent.atomic.AtomicInteger;

public class PipeliningClientFactory implements ClientFactory {

	private final ConnectionFactory connectionFactory;
	private final UserCredentials credentials;
	private OverviewFormat overviewFormat;
	/**
	 * Static, so ids stay unique across factories; incrementAndGet makes the first id 1.
	 */
	private static final AtomicInteger clientCreationCount = new AtomicInteger(0);
	
	public PipeliningClientFactory(ConnectionFactory connectionFactory) {
		this(connectionFactory, null);
	}

	public PipeliningClientFactory(ConnectionFactory connectionFactory, UserCredentials credentials) {
		this.credentials = credentials;
		this.connectionFactory = connectionFactory;
	}
	
	public OverviewFormat getOverviewFormat() {
		return overviewFormat;
	}
	
	/**
	 * Read when each client is created, so a change affects only clients created afterwards.
	 */
	public void setOverviewFormat(OverviewFormat overviewFormat) {
		this.overviewFormat = overviewFormat;
	}
	
	public UserCredentials getCredentials() {
		return credentials;
	}
	
	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	public Client createClient() {
    	int id = clientCreationCount.incrementAndGet();
        Connection connection = connectionFactory.createConnection(id);
        return new PipeliningClient(connection, credentials, overviewFormat, id, false);
	}
	
	/**
	 * Same as createClient except that the client is marked pooled.
	 */
	public Client createPoolClient() {
		int id = clientCreationCount.incrementAndGet();
		Connection connection = connectionFactory.createConnection(id);
		return new PipeliningClient(connection, credentials, overviewFormat, id, true);
	}
}
