/*
 * Extracts downloaded RAR content through a FileExecutor and records the outcome as activity
 * results. Parameters arrive either as a FileUnrarActivityParameters object or as separate values,
 * and stay unchanged until executeWith runs. executeWith must receive a FileExecutor. It stores
 * the executor and calls unrarBinaryContent, then fills a fresh Results and calls complete with
 * SUCCESS, FAILURE or EXCEPTION depending on how extraction ended.
 */
package com.valtanix.workengine.activity.rar;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.archive.RarException;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.nntp.AbstractActivity;
import com.valtanix.workengine.activity.nntp.ActivityCompletionState;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.SingleResult;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.worker.Executor;
import com.valtanix.workengine.worker.ExecutorType;
import com.valtanix.workengine.worker.file.FileExecutor;
import com.valtanix.workengine.worker.file.UnrarFailedException;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class FileUnrarActivity extends AbstractActivity {

	private static final Logger log = Logger.getLogger(FileUnrarActivity.class);

	private final File downloadDir;
	private final List<FileDownloadFile> binaryFiles;
	private final ProgressComponent progress;

	/**
	 * Unpacks the parameter object into the full constructor; any ActivityParameters that is not a
	 * FileUnrarActivityParameters fails here with a ClassCastException.
	 */
	public FileUnrarActivity(final long id, final ActivityParameters jobParameters) {
		this(id, jobParameters.getJobId(), ((FileUnrarActivityParameters) jobParameters).getBinaryFiles(),
			((FileUnrarActivityParameters) jobParameters).getDownloadDir(),
			((FileUnrarActivityParameters) jobParameters).getProgress()
		);
	}

	public FileUnrarActivity(final long id, final long jobId, final List<FileDownloadFile> binaryFiles, final File downloadDir, final ProgressComponent progress) {
		super(id, jobId);
		this.downloadDir = downloadDir;
		this.binaryFiles = binaryFiles;
		this.progress = progress;
	}
	
	public void executeWith(final Executor executor) {
		setExecutor(executor);

		// Fails with ClassCastException if any executor other than a FileExecutor is passed, which
		// matches getExecutorType returning File.
		final FileExecutor fileExecutor = (FileExecutor) executor;

		FileExecutor.UnrarResult results = null;
		try {
			results = fileExecutor.unrarBinaryContent(this.binaryFiles, this.downloadDir, progress);

			final List<File> extractedRarVolumes = results.getExtractedRarVolumes();
			final List<String> resultingFileNames = results.getResultingFileNames();

			// set results into self
			this.results = new Results();
			// store results of rar volume extraction
			final MultipleResult<File> rarVolumesResult = new MultipleResult<>(ResultField.RAR_EXTRACTED_VOLUMES);
			// The loop below adds the volumes to this same instance after it has been registered.
			this.results.setResultForField(rarVolumesResult);
			for (final File extractedRarVolume : extractedRarVolumes) {
				rarVolumesResult.addResult(extractedRarVolume);
			}

			// store results containing all the resulting filenames in the download dir which should exist on disk
			final MultipleResult<String> rarExtractedFileNames = new MultipleResult<>(resultingFileNames, ResultField.RAR_EXTRACTED_FILENAMES);
			this.results.setResultForField(rarExtractedFileNames);

			// Reached only after both result fields are set, so a SUCCESS activity carries both
			// the volume list and the file-name list.
			complete(ActivityCompletionState.SUCCESS, "Decompression of rar archive completed");
		} catch (UnrarFailedException ex) {
			// A RarException cause ends the activity as FAILURE with the cause's message and no
			// new Results. Any other cause becomes EXCEPTION, with the UnrarFailedException itself
			// stored under ResultField.EXCEPTION.
			if (ex.getCause() instanceof RarException) {
				log.warn("RarException: " + ex.getCause().getMessage());
				complete(ActivityCompletionState.FAILURE, ex.getCause().getMessage());
			}
			else {
				log.error("Received exception from file executor during unrar", ex);
				this.results = new Results();
				final SingleResult<UnrarFailedException> result = new SingleResult<>(ex, ResultField.EXCEPTION);
				this.results.setResultForField(result);
				complete(ActivityCompletionState.EXCEPTION, "Received exception from file executor during unrar: " + ex.getMessage());
			}
		}
	}

	public ActivityType getType() {
		return ActivityType.FILE_UNRAR;
	}

	public ExecutorType getExecutorType() {
		return ExecutorType.File;
	}
}
