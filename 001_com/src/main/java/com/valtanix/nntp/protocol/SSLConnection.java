/*
 * Makes a connection whose sockets come from the default SSL socket factory. Each socket is set up
 * to check the server's host name during the handshake and reports back to this connection when
 * the handshake ends. handshakeCompleted then reads a common name from the peer certificate chain
 * and checks it with a HostValidator. A failed check is handed to the connection handler as an
 * IllegalHostException rather than thrown.
 */
package com.valtanix.nntp.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.X509Certificate;

import org.apache.log4j.Logger;

/**
 * This class implements a basic SSL connection.
 *
 */
public class SSLConnection extends BasicConnection implements HandshakeCompletedListener {
	/**
	 * Captures the common name up to the next comma. For "CN=news.example.com, O=Org", group 1 is
	 * "news.example.com". A subject whose CN is the last attribute, with no comma after it, does
	 * not match.
	 */
	private static final Pattern certChainPattern = Pattern.compile(".*CN=(.+?),.*");
	public static final int DEFAULT_PORT = 563;
	
	private static final Logger log = Logger.getLogger(SSLConnection.class);

	/**
	 * Socket factory that enables host name verification during the handshake and
	 * registers this connection as handshake listener on every created socket.
	 * @see SocketFactory
	 */
	public final class ValidatingSSLSocketFactory extends SocketFactory {

		/**
		 * The "HTTPS" endpoint identification algorithm makes the handshake check the server name
		 * against its certificate. Adding the enclosing connection as listener makes
		 * handshakeCompleted run for every socket this factory creates.
		 */
		private SSLSocket configure(Socket created) {
			SSLSocket socket = (SSLSocket) created;
			SSLParameters params = socket.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			socket.setSSLParameters(params);
			socket.addHandshakeCompletedListener(SSLConnection.this);
			return socket;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException,
				UnknownHostException {
			SSLSocket socket = configure(SSLSocketFactory.getDefault().createSocket(host, port));
			return socket;
		}

		@Override
		public Socket createSocket(InetAddress address, int port)
				throws IOException {
			SSLSocket socket = configure(SSLSocketFactory.getDefault().createSocket(address, port));
			return socket;
		}

		@Override
		public Socket createSocket(String host, int port,
				InetAddress clientHost, int clientPort) throws IOException,
				UnknownHostException {
			SSLSocket socket = configure(SSLSocketFactory.getDefault().createSocket(host, port, clientHost, clientPort));
			return socket;
		}

		@Override
		public Socket createSocket(InetAddress host, int port,
				InetAddress clientHost, int clientPort) throws IOException {
			SSLSocket socket = configure(SSLSocketFactory.getDefault().createSocket(host, port, clientHost, clientPort));
			return socket;
		}

		/**
		 * The unconnected socket is configured too, so it keeps both settings when it is connected
		 * later.
		 */
		@Override
		public Socket createSocket() throws IOException {
			SSLSocket socket = configure(SSLSocketFactory.getDefault().createSocket());
			return socket;
		}
	}

	/**
	 * The constructor.
	 *
	 * @param hostname
	 * @param port
	 * @param socketTimeout
	 * @throws NoSuchAlgorithmException
	 */
	public SSLConnection(String hostname, int port, int socketTimeout) throws NoSuchAlgorithmException {
		super(hostname, port, socketTimeout);

		// These run only after the base constructor has finished.
		setDefaultPort(DEFAULT_PORT);
		setServerSocketFactory(SSLServerSocketFactory.getDefault());
		setSocketFactory(new ValidatingSSLSocketFactory());
	}

	@Override
	public String toString() {
		return "SSL";
	}

	public void handshakeCompleted(HandshakeCompletedEvent event) {
		try {
			final List<String> hostChain = new ArrayList<String>();
			boolean valid = false;

			final X509Certificate[] chain = event.getPeerCertificateChain();
			final HostValidator validator = new HostValidator();
			// Only the first certificate whose subject matches is checked. Its CN goes to the
			// validator and the loop stops, whatever the result.
			for (int i=0; i<chain.length; i++) {
				final Matcher matcher = certChainPattern.matcher(chain[i].getSubjectDN().getName());
				if (matcher.matches()) {
					valid = validator.validate(matcher.group(1));
					break;
				} 
				hostChain.add(matcher.group(1));
			}
			// A failed check, or a chain with no matching subject, is passed to the connection
			// handler instead of being thrown from this listener.
			if (!valid) {
				connectionHandler.onException(new IllegalHostException(hostChain));
			}
		} catch (SSLPeerUnverifiedException ex) {
			// An unverified peer is only logged. No IllegalHostException is reported in that case.
			log.error("Unable to verify peer certification chain", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.valtanix.nntp.protocol.BasicConnection#isSSL()
	 */
	@Override
	public boolean isSSL() {
		return true;
	}

}
