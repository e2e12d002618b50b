package com.valtanix.nntp.command;

import com.valtanix.common.event.EventSource;
import com.valtanix.nntp.protocol.Client;

import java.util.concurrent.Future;

/**
 * Contract for a command sent through a client by execute, with lifecycle hooks, a status and
 * event listeners.
 */
public interface Command<T> extends EventSource {
	
	Future<T> execute(Client client);
	
	CommandStatus getStatus();
	
	void start();
	void finish();
	
	void setStatus(CommandStatus status);
	void setException(Exception e);

}
