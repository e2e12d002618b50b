package com.valtanix.nntp.protocol;

/**
 * Receives the lines, connection state changes and errors of a connection.
 */
public interface ConnectionHandler {

	/**
	 * Called on the connection's worker thread, once per line, with the line terminator removed.
	 */
	void onMessage(String response);
	void onConnect();
	void onException(Exception ex);
	void onDisconnect();
}
