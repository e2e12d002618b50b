package com.valtanix.workengine.job.filedownload;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.binary.BinaryFile;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.filedownload.FileDecodeActivity;
import com.valtanix.workengine.activity.rar.FileUnrarActivityParameters;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.progress.ProgressComponentType;
import com.valtanix.workengine.progress.ProgressUnit;
import com.valtanix.workengine.progress.ProgressableObject;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Collects the files decoded for a job and queues the unrar activity
 * for them, announcing it as a new event.
 * 
 * 
 */
public class FileDecompressionOrganizer implements FileDownloadActivityProvider, ProgressableObject {

	final private static Logger log = Logger.getLogger(FileDecompressionOrganizer.class);

	private final long jobId;
	private final FileRetrievalBuildSheet buildSheet;

	/**
	 * Each unrar() call queues one activity; getNextActivity polls and returns null once it is
	 * empty.
	 */
	private LinkedBlockingQueue<Activity> unrarActivityQueue = new LinkedBlockingQueue<Activity>();
	private final ProgressComponent progressComponent;

	/**
	 * Keep a reference to BinaryFile objects
	 */
	private List<FileDownloadFile> filesRetrievedAsResultOfJob = new LinkedList<FileDownloadFile>();

	public FileDecompressionOrganizer(FileRetrievalBuildSheet fileDownloadBuildSheet, long jobId) {
		buildSheet = fileDownloadBuildSheet;
		this.jobId = jobId;
		progressComponent = new ProgressComponent(this, ProgressUnit.BYTES,
				ProgressComponentType.DOWNLOAD_JOB_DECOMPRESS);

		// Start with the binary files the build sheet already holds
		filesRetrievedAsResultOfJob.addAll(buildSheet.getExistingBinaryFiles().values());
	}

	/**
	 * Examine the specified ActivityCompletionEvent to determine the course of
	 * action
	 * 
	 * @param e
	 */
	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(ActivityCompletionEvent e) {

		// Only events for this organizer's job are considered.
		if (e == null) {
			return;
		}
		else if (e.getJobId() != jobId) {
			return;
		}

		// Only successful FILE_DECODE completions add files. Other activity types and failed
		// decodes are ignored.
		switch (e.getActivity().getType()) {
		case FILE_DECODE:
			FileDecodeActivity decodeActivity = (FileDecodeActivity) e.getActivity();

			if (decodeActivity.isSuccess()) {
				filesRetrievedAsResultOfJob.add(decodeActivity.getFinishedFile());
			}

			break;
		}
	}

	/**
	 * Creates an anonymous BinaryFile object based on the specified file
	 * 
	 * @param file
	 */
	private BinaryFile newAnonymousBinaryFile(File file) {
		BinaryFile bf = new BinaryFile();
		// Files added here are anonymous, with author "none".
		bf.setAnonymous();
		bf.setName(file.getName());
		bf.setDecodedFilePath(file.getAbsolutePath());
		bf.setAuthor("none");
		bf.setBytes(file.length());

		return bf;
	}

	public void unrar() {
		// With no extra files and no replacements, only the files already gathered are unrared.
		unrar(Collections.EMPTY_LIST, Collections.EMPTY_MAP);
	}

	/**
	 * Starts the process of unrar
	 * 
	 * @param existingFiles
	 *            files to include in the unrar if not already known
	 * @param fileReplacement
	 *            original files mapped to the files that replace them
	 */
	public void unrar(List<File> existingFiles, Map<File, File> fileReplacement) {
		// Replace each original file's entry with an anonymous entry for its
		// replacement
		for (Map.Entry<File, File> entry : fileReplacement.entrySet()) {
			
			boolean entryFound = false;
			// Only the first matching entry is removed. The break must stay, because continuing
			// the for-each after remove would throw ConcurrentModificationException.
			for (FileDownloadFile binFile : this.filesRetrievedAsResultOfJob) {
				if (binFile.getDecodedFile().equals(entry.getKey())) {
					this.filesRetrievedAsResultOfJob.remove(binFile);
					entryFound = true;
					break;
				}
			}
			
			if (!entryFound) {
				log.warn("We did not find a binary file that matched: " + entry.getKey().getAbsolutePath());
			}
			
			// The replacement is added even when no original entry was found.
			this.filesRetrievedAsResultOfJob.add(newAnonymousBinaryFile(entry.getValue()));
		}
		
		// Make sure that the pending existing file is represented in our files
		for (File f : existingFiles) {
			boolean alreadyInFiles = false;
			for (FileDownloadFile fdf : filesRetrievedAsResultOfJob) {
				// File.equals compares abstract paths, so a relative and an absolute path to the
				// same file do not match.
				if (fdf.getDecodedFile().equals(f)) {
					alreadyInFiles = true;
					break;
				}
			}
			
			if (alreadyInFiles) {
				log.info("We found " + f + " pre-existing in our BinaryFiles");
			}
			else {
				filesRetrievedAsResultOfJob.add(newAnonymousBinaryFile(f));
			}
		}

		// Create the unrar activity and add it to our queue
		Activity activity = MasterActivityProvider.getInstance().getActivity(
				ActivityType.FILE_UNRAR,
				new FileUnrarActivityParameters(jobId, filesRetrievedAsResultOfJob, buildSheet
						.getOutputRoot(), progressComponent));
		// Queued before the event is published, so a listener that polls on the event finds the
		// activity.
		unrarActivityQueue.add(activity);

		// get the word out we're ready
		EventMaster.get().publish(
				EventFactory.buildActivityProviderHasNewActivitiesEvent(jobId, this));
	}

	/**
	 * Fetches the next unrar activity
	 */
	@Override
	public Activity getNextActivity() {
		return unrarActivityQueue.poll();
	}

	@Override
	public void start() {
		log.debug("Start");
		// Registers the @EventSubscriber method. Until this runs, no completion events arrive.
		AnnotationProcessor.process(this);
	}

	@Override
	public void stop() {
		log.debug("Stop");
		// After this, completion events for the job are no longer received.
		AnnotationProcessor.unprocess(this);
	}

	public ProgressComponent getProgressComponent() {
		return progressComponent;
	}

}
