/*
 * Announces that an NntpPipeline has started, carrying the pipeline object itself; description is
 * left null.
 */
package com.valtanix.workengine.event.events;

import com.valtanix.workengine.worker.nntp.NntpPipeline;

public class PipelineStartedEvent extends MimoEvent {

    private final NntpPipeline pipeline;

    public PipelineStartedEvent(long id, NntpPipeline pipeline) {
        super(id);
        this.pipeline = pipeline;
    }

    public NntpPipeline getPipeline() {
        return pipeline;
    }
}
