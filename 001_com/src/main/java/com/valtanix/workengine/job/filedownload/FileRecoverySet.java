package com.valtanix.workengine.job.filedownload;

import com.valtanix.common.recovery.par2.RecoverySet;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * File Recovery Set. used to perform and track recovery
 */
public interface FileRecoverySet {

	/**
	 * @return the current recovery status
	 */
	RecoverySet.RecoveryStatus getStatus();

	/**
	 * May block; throws InterruptedException if interrupted while waiting.
	 */
	void add(File f) throws InterruptedException;

	int getNeededRecoverySliceCount();

	/**
	 * Returns whether recovery succeeded.
	 */
	boolean recover() throws InterruptedException;

	int getTotalSlices();

	Map<File, File> getRenamedFileMap();

	List<File> getOutputFiles();

	/**
	 * Called when no recovery is needed or when recovery data is insufficient.
	 */
	void cancelRecovery();
}
