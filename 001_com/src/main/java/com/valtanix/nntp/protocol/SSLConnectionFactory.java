package com.valtanix.nntp.protocol;

import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Creation factory for SSL {@link Connection}s. If SSL isn't supported for
 * some reason, a BasicConnection will take its place.
 * 
 * @see BasicConnection
 *
 */
public class SSLConnectionFactory implements ConnectionFactory {
	private static final Logger log = Logger.getLogger(SSLConnectionFactory.class);

	private final String hostname;
	private final int port;

	/**
	 * Built on the first SSL failure and reused by later calls to createConnection.
	 */
	private BasicConnectionFactory basicFactory;
	
	/**
	 * 
	 * @param hostname
	 * @param port
	 */
	public SSLConnectionFactory(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	/**
	 * Create a connection to a host with a socket timeout.
	 * 
	 * @param socketTimeout
	 * @return
	 * @see ConnectionFactory#createConnection(int)
	 */
	public Connection createConnection(int socketTimeout) {
		Connection connection;
		try {
			connection = new SSLConnection(hostname, port, socketTimeout);
			log.debug("Created new SSLConnection for " + hostname + ":" + port);
		} catch (NoSuchAlgorithmException ex) {
			// When SSL is unavailable the caller gets a plain connection instead, so the result is
			// then not an SSLConnection.
			log.error("Unable to use SSL connections -  Defaulting to use basic connections.",ex);
			if (basicFactory == null) {
				basicFactory = new BasicConnectionFactory(hostname, port);
			}
			connection = basicFactory.createConnection(socketTimeout);
		}
		return connection;
	}

	/**
	 * Create a connection to a host with an optional socket timeout.
	 * 
	 * @param hostname
	 * @param port
	 * @param socketTimeout
	 * @return
	 */
	public static Connection buildAConnection(String hostname, int port, int socketTimeout) {
		// Same fallback as createConnection, but without the cached basic factory.
		Connection connection;
		try {
			connection = new SSLConnection(hostname, port, socketTimeout);
			log.debug("Created new SSLConnection for " + hostname + ":" + port);
		} catch (NoSuchAlgorithmException ex) {
			log.error("Unable to use SSL connections -  Defaulting to use basic connections.",ex);
			connection = BasicConnectionFactory.buildAConnection(hostname, port, socketTimeout);
		}
		return connection;
	}
}
