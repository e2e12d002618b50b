/*
 * Event tied to a job id that carries an NntpExecutor; the failure message goes to MimoEvent and
 * is not kept in this class.
 */
package com.valtanix.workengine.event.events.nntp;

import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.worker.nntp.NntpExecutor;

public class NntpExecutorDeathEvent extends MimoEvent {

	private final NntpExecutor nntpExecutor;

	public NntpExecutorDeathEvent(final long jobId, final NntpExecutor nntpExecutor, final String failureMessage)
	{
		super(jobId, failureMessage);
		this.nntpExecutor = nntpExecutor;
	}

	public NntpExecutor getNntpExecutor()
	{
		return nntpExecutor;
	}
}
