/*
 * Holds the job id, the FileRecoverySet to repair and the progress component that a
 * ParRecoverActivity reads at construction.
 */
package com.valtanix.workengine.activity.recovery;

import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.job.filedownload.FileRecoverySet;
import com.valtanix.workengine.progress.ProgressComponent;

import java.util.Collections;
import java.util.List;

public class ParRecoverActivityParameters extends ActivityParameters {

	private final FileRecoverySet recoverySet;
	private final ProgressComponent progress;

	public ParRecoverActivityParameters(final long jobId, final FileRecoverySet recoverySet, final ProgressComponent progress) {
		// The job id is handed to the superclass constructor.
		super(jobId);
		this.recoverySet = recoverySet;
		this.progress = progress;
	}

	/**
	 * Exposes no named parameters and returns the shared immutable empty list.
	 */
	@Override
	public List<String> getParameterNames() {
		return Collections.EMPTY_LIST;
	}

	public FileRecoverySet getRecoverySet() {
		return recoverySet;
	}

	public ProgressComponent getProgress() {
		return progress;
	}
}
