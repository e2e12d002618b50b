/*
 * Lazily creates one shared provider whose factory method builds a new PAR-file recovery set for
 * the given recover and verify progress trackers.
 */
package com.valtanix.workengine.job.filedownload;

import com.valtanix.common.progress.ProgressTracker;

/**
 * simple provider to get the {@link FileRecoverySet}.
 */
public class FileRecoveryProvider {
	protected static FileRecoveryProvider instance;

	static FileRecoveryProvider getInstance() {
		if (instance == null)
			instance = new FileRecoveryProvider();
		return instance;
	}

	FileRecoverySet getFileRecoverySet(ProgressTracker recoverTracker, ProgressTracker verifyTracker) {
		// Each call returns a fresh set, so separate jobs do not share recovery state.
		return new ParFileRecoverySetImpl(recoverTracker, verifyTracker);
	}

}
