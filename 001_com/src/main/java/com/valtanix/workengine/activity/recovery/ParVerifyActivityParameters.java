/*
 * Holds the job id, the binary files to verify, the FileRecoverySet they are checked against and
 * the progress component, all read by ParVerifyActivity when it is built.
 */
package com.valtanix.workengine.activity.recovery;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.job.filedownload.FileRecoverySet;
import com.valtanix.workengine.progress.ProgressComponent;

import java.util.Collections;
import java.util.List;

public class ParVerifyActivityParameters extends ActivityParameters {

	private final List<FileDownloadFile> binaryFiles;
	private final FileRecoverySet recoverySet;
	private final ProgressComponent progress;

	public ParVerifyActivityParameters(final long id, final List<FileDownloadFile> binaryFiles, final FileRecoverySet recoverySet, final ProgressComponent progress) {
		super(id);
		this.binaryFiles = binaryFiles;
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

	/**
	 * Returns the list itself rather than a copy, so changes made through it are seen by every
	 * holder of the list.
	 */
	public List<FileDownloadFile> getBinaryFiles() {
		return binaryFiles;
	}

	public FileRecoverySet getRecoverySet() {
		return recoverySet;
	}

	public ProgressComponent getProgress() {
		return progress;
	}
}
