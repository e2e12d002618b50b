/*
 * Represents the SERVER_READY activity type without sending anything. It has id and job id -1, no
 * parameters and no command, and executeWith throws IllegalStateException if anything tries to run
 * it. Like ReaderModeActivity, it picks NntpPipelined or Nntp from its pipelined flag and is never
 * retried.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.nntp.NntpResponseInteractor;

public class ServerReadyMessageEaterActivity extends AbstractNntpActivity implements NntpResponseInteractor {

	private final boolean pipelined;
	
	public ServerReadyMessageEaterActivity(boolean pipelined) {
		super(-1, -1, null);
		this.pipelined = pipelined;
	}
	
	@Override
	public NNTPCommand getNntpCommand() {
		return null;
	}

    public void executeWith(final Executor executor) {
        throw new IllegalStateException(this + " should not be executed");
    }

	@Override
	public ActivityType getType() {
		return ActivityType.SERVER_READY;
	}

	@Override
	public ExecutorType getExecutorType() {
		return (this.pipelined) ? ExecutorType.NntpPipelined : ExecutorType.Nntp;
	}
	
	public boolean isRetryable() {
		return false;
	}
}
