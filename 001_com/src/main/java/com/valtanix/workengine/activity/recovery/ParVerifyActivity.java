/*
 * Runs PAR verification of downloaded binary files against a FileRecoverySet on a ParExecutor and
 * returns the set as its result. Inputs arrive either through ParVerifyActivityParameters or
 * directly, and stay fixed. executeWith passes the files, the set and the progress component to
 * parVerify. It then stores the same recoverySet instance under PAR_VERIFY_RECOVERY_SET and
 * completes with SUCCESS. Because the set is passed by reference, any change parVerify makes to it
 * is what the result carries.
 */
package com.valtanix.workengine.activity.recovery;

import com.valtanix.browser.content.FileDownloadFile;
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

import java.util.List;

import org.apache.log4j.Logger;

public class ParVerifyActivity extends AbstractActivity {

	private static final Logger log = Logger.getLogger(ParVerifyActivity.class);
	private final List<FileDownloadFile> binaryFiles;
	private final FileRecoverySet recoverySet;
	private final ProgressComponent progress;

	/**
	 * Unpacks the parameter object into the full constructor; other parameter types fail with a
	 * ClassCastException.
	 */
	public ParVerifyActivity(final long id, final ActivityParameters parameters) {
		this(id, parameters.getJobId(), ((ParVerifyActivityParameters)parameters).getBinaryFiles(),
			((ParVerifyActivityParameters)parameters).getRecoverySet(),
			((ParVerifyActivityParameters)parameters).getProgress()
		);
	}

	public ParVerifyActivity(final long id, final long jobId, final List<FileDownloadFile> binaryFiles, final FileRecoverySet recoverySet, final ProgressComponent progress) {
		super(id, jobId);
		this.binaryFiles = binaryFiles;
		this.recoverySet = recoverySet;
		this.progress = progress;
	}

	public void executeWith(final Executor executor) {
		setExecutor(executor);

		final ParExecutor parExecutor = (ParExecutor) executor;

		// do verification logic here
		parExecutor.parVerify(binaryFiles, recoverySet, progress);

		this.results = new Results();

		// set results into self
		final SingleResult<FileRecoverySet> recoverySetResult = new SingleResult<>(recoverySet, ResultField.PAR_VERIFY_RECOVERY_SET);
		this.results.setResultForField(recoverySetResult);

		complete(ActivityCompletionState.SUCCESS, "Added a file to the recoverySet for verification");
	}

	public ActivityType getType() {
		return ActivityType.PAR_VERIFY;
	}

	public ExecutorType getExecutorType() {
		return ExecutorType.Par;
	}

	public List<FileDownloadFile> getBinaryFiles() {
		return binaryFiles;
	}
}
