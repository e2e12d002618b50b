/*
 * Event tied to a job id that pairs an NntpConnection with the Exception passed in; both are
 * stored as given and returned by getters.
 */
package com.valtanix.workengine.event.events.nntp;

import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.worker.nntp.NntpConnection;

public class NntpConnectionDeathEvent extends MimoEvent {

	private final NntpConnection nntpConnection;
	/**
	 * Stored as given and may be null; nothing here checks it.
	 */
	private Exception exception;

	public NntpConnectionDeathEvent(final long jobId, final NntpConnection nntpConnection, final Exception exception)
	{
		super(jobId);
		this.nntpConnection = nntpConnection;
		this.exception = exception;
	}

	public NntpConnection getNntpConnection()
	{
		return nntpConnection;
	}

	public Exception getException() { return exception; }
}
