package com.valtanix.nntp.protocol;

import com.valtanix.common.event.EventSource;
import com.valtanix.common.metrics.Measurable;

import java.io.IOException;

public interface Connection extends EventSource, Measurable {
	/**
	 * Maps each byte to one char, so char and byte counts match.
	 */
	public static final String DEFAULT_ENCODING = "ISO-8859-1";

	void setConnectionHandler(ConnectionHandler connectionHandler);

	void connect();

	void disconnect();

	/**
	 * BasicConnection throws the unchecked ConnectionDroppedException when the write fails.
	 */
	void sendCommand(NNTPCommand cmd);

	void sendData(String data);

	long getBytesTransferred();

	/**
	 * Switches the transport from a normal TCP stream to a compressed (DEFLATE) one.
	 */
	public void decompressOn(boolean on) throws IOException;

	public ConnectionInfo getConnectionInfo();

	public boolean isSSL();
}
