/*
 * Turns on gzip compression for a connection by sending the XFEATURE COMPRESS GZIP command through
 * the inherited flow. That flow completes once a reply without following data arrives and keeps no
 * results.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.worker.ExecutorType;

public class CompressionActivateActivity extends AbstractNntpActivity {

    private final boolean pipelined;

    public CompressionActivateActivity(long id, ActivityParameters parameters, boolean pipelined) {
        super(id, parameters.getJobId(), parameters);
        this.pipelined = pipelined;
    }

    @Override
    public NNTPCommand getNntpCommand() {
        return new NNTPCommand(CommandCode.XFEATURE_COMPRESS_GZIP);
    }

    public ActivityType getType() {
        return ActivityType.ACTIVATE_COMPRESSION;
    }

    @Override
    public ExecutorType getExecutorType() {
        return pipelined ? ExecutorType.NntpPipelined : ExecutorType.Nntp;
    }

    /**
     * Not retryable, so an executor death completes it as EXCEPTION and getRetryableActivity
     * returns null.
     */
    @Override
    public boolean isRetryable() {
        return false;
    }
}
