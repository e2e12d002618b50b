/*
 * Sends MODE READER with no arguments and is never retried. The pipelined flag, fixed at
 * construction, selects the executor type: NntpPipelined when true, Nntp otherwise.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.nntp.NntpResponseInteractor;

/**
 * <p>ReaderModeActivity to handle the use of the NNTP-related "Mode Reader" response.</p>
 * 
 *
 */
public class ReaderModeActivity extends AbstractNntpActivity implements NntpResponseInteractor {

	private final boolean pipelined;
	
	public ReaderModeActivity(long id, ActivityParameters params, boolean pipelined) {
		super(id, params.getJobId(), params);
		this.pipelined = pipelined;
	}
	
	@Override
	public NNTPCommand getNntpCommand() {
		return new NNTPCommand(CommandCode.MODE_READER);
	}

	@Override
	public ActivityType getType() {
		return ActivityType.READER_MODE;
	}
	
	public ExecutorType getExecutorType() {
		return (this.pipelined) ? ExecutorType.NntpPipelined : ExecutorType.Nntp;
	}
	
	public boolean isRetryable() {
		return false;
	}
}
