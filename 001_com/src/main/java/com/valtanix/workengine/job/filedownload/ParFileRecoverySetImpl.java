/*
 * Adapts the par2 RecoverySet to the FileRecoverySet interface by wrapping one instance created in
 * the constructor. getRecoverySet exposes that instance, and each other method forwards to it
 * unchanged, so status, slice counts, recovery, output files and cancellation all come from the
 * same shared RecoverySet.
 */
package com.valtanix.workengine.job.filedownload;

import com.valtanix.common.progress.ProgressTracker;
import com.valtanix.common.recovery.par2.RecoverySet;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ParFileRecoverySetImpl implements FileRecoverySet {

	private final RecoverySet recoverySet;

	public ParFileRecoverySetImpl(ProgressTracker progressTracker, ProgressTracker overallProgressTracker) {
		// The two trackers reach RecoverySet in reverse of this constructor's parameter order: the
		// overall tracker goes first.
		recoverySet = new RecoverySet(overallProgressTracker, progressTracker);
	}

	public RecoverySet getRecoverySet() {
		return recoverySet;
	}

	public RecoverySet.RecoveryStatus getStatus() {
		return recoverySet.getStatus();
	}

	public void add(final File par2File) throws InterruptedException {
		recoverySet.add(par2File);
	}

	public int getNeededRecoverySliceCount() {
		return recoverySet.getNeededRecoverySliceCount();
	}

	public boolean recover() throws InterruptedException {
		return recoverySet.recover();
	}

	public int getTotalSlices() {
		return recoverySet.getTotalSlices();
	}

	public Map<File, File> getRenamedFileMap() {
		return recoverySet.getRenamedFileMap();
	}

	public List<File> getOutputFiles() {
		return recoverySet.getOutputFiles();
	}

	public void cancelRecovery() {
		recoverySet.cancelRecovery();
	}
}
