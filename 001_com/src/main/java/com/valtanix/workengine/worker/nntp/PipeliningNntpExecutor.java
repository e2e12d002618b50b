package com.valtanix.workengine.worker.nntp;

import com.valtanix.workengine.worker.ExecutorType;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;

/**
 * Special override of the NntpExecutor that will be used with a NntpPipeline
 * instead of a vanilla NntpConnection.
 */
public class PipeliningNntpExecutor
extends NntpExecutor
{
	private static final Logger log = Logger.getLogger(PipeliningNntpExecutor.class);

    private NntpPipeline pipeline;

	public PipeliningNntpExecutor(NntpPipeline pipeline)
	{
		// Uses the pipeline as the connection and the NntpPipelined type, so this executor sits in
		// the pipelined queue rather than the Nntp one.
		super(pipeline, ExecutorType.NntpPipelined);

		this.pipeline = pipeline;
        // Event registration happens after the pipeline field is set.
        AnnotationProcessor.process(this);
	}
}
