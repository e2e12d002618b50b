/*
 * Event tied to a job id that carries a Server, stored as given and returned unchanged by
 * getServer.
 */
package com.valtanix.workengine.event.events.nntp;

import com.valtanix.browser.server.Server;
import com.valtanix.workengine.event.events.MimoEvent;

public class UpdatedServerInfoEvent extends MimoEvent {

	private final Server server;

	public UpdatedServerInfoEvent(final long jobId, final Server server) {
		super(jobId);
		this.server = server;
	}

	public Server getServer() {
		return server;
	}
}
