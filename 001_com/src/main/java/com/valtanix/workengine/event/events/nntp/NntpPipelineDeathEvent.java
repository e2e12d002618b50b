/*
 * Event tied to a job id that carries an NntpPipeline; the failure message is handed to MimoEvent
 * rather than stored here.
 */
package com.valtanix.workengine.event.events.nntp;

import com.valtanix.workengine.event.events.MimoEvent;
import com.valtanix.workengine.worker.nntp.NntpPipeline;

public class NntpPipelineDeathEvent extends MimoEvent {

	private final NntpPipeline pipeline;


	public NntpPipelineDeathEvent(final long jobId, final NntpPipeline pipeline, final String failureMessage)
	{
		super(jobId, failureMessage);
		this.pipeline = pipeline;
	}

	public NntpPipeline getPipeline()
	{
		return pipeline;
	}
}
