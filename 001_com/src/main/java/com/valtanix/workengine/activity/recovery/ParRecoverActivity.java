/*
 * Runs PAR recovery for a FileRecoverySet on a ParExecutor and publishes the recovery set,
 * together with a success flag, as results. The constructor pulls the set and the progress
 * component out of a ParRecoverActivityParameters. executeWith completes with SUCCESS whenever
 * recover returns or is interrupted, so callers read the real outcome from the PAR_RECOVER_SUCCESS
 * result.
 */
package com.valtanix.workengine.activity.recovery;

import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.nntp.AbstractActivity;
import com.valtanix.workengine.activity.nntp.ActivityCompletionState;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.SingleResult;
import com.valtanix.workengine.job.filedownload.FileRecoverySet;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.recovery.ParExecutor;

import org.apache.log4j.Logger;

public class ParRecoverActivity extends AbstractActivity {

	private final FileRecoverySet recoverySet;

	private static final Logger log = Logger.getLogger(ParRecoverActivity.class);
	private final ProgressComponent progress;

	/**
	 * Casts to ParRecoverActivityParameters; any other parameter type fails with a
	 * ClassCastException.
	 */
	public ParRecoverActivity(final long id, final ActivityParameters parameters) {
		super(id, parameters.getJobId());
		this.recoverySet = ((ParRecoverActivityParameters)parameters).getRecoverySet();
		this.progress = ((ParRecoverActivityParameters)parameters).getProgress();
	}
	
	public void executeWith(final Executor executor) {
		setExecutor(executor);

		final ParExecutor parExecutor = (ParExecutor) executor;

		// do recovery logic here
		boolean success = false;
		try {
			success = parExecutor.recover(this.recoverySet);
		} catch (InterruptedException ex) {
			log.error("Failed during recovery", ex);
			Thread.currentThread().interrupt();
		}
		
		// Runs after both the normal and the interrupted path; a runtime exception thrown by
		// recover skips it.
		progress.finish();

		this.results = new Results();

		// set results into self
		final SingleResult<FileRecoverySet> recoverySetResult = new SingleResult<>(recoverySet, ResultField.PAR_VERIFY_RECOVERY_SET);
		results.setResultForField(recoverySetResult);

		final SingleResult<Boolean> successResult = new SingleResult<>(success, ResultField.PAR_RECOVER_SUCCESS);
		results.setResultForField(successResult);

		complete(ActivityCompletionState.SUCCESS, "Added a file to the recoverySet for verification");
	}

	public ActivityType getType() {
		return ActivityType.PAR_RECOVER;
	}

	public ExecutorType getExecutorType() {
		return ExecutorType.Par;
	}



}
