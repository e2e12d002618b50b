/*
 * Carries the inputs of a FileUnrarActivity: the downloaded binary files, the target download
 * directory and a progress component, all fixed at construction and read back through getters.
 */
package com.valtanix.workengine.activity.rar;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.progress.ProgressComponent;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FileUnrarActivityParameters extends ActivityParameters {

	private final File downloadDir;
	private final List<FileDownloadFile> binaryFiles;
	private final ProgressComponent progress;

	public FileUnrarActivityParameters(final long id, final List<FileDownloadFile> binaryFiles, final File downloadDir, final ProgressComponent progress) {
		super(id);
		this.downloadDir = downloadDir;
		this.binaryFiles = binaryFiles;
		this.progress = progress;
	}

	/**
	 * Exposes no named parameters and returns the shared immutable empty list.
	 */
	@Override
	public List<String> getParameterNames() {
		return Collections.EMPTY_LIST;
	}

	public File getDownloadDir() {
		return downloadDir;
	}

	public List<FileDownloadFile> getBinaryFiles() {
		return binaryFiles;
	}

	public ProgressComponent getProgress() {
		return progress;
	}
}
