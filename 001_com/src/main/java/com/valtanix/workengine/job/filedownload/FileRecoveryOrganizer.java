package com.valtanix.workengine.job.filedownload;

import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.common.recovery.par2.RecoverySet;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.filedownload.FileDecodeActivity;
import com.valtanix.workengine.activity.filedownload.MimeDecodeActivity;
import com.valtanix.workengine.activity.recovery.ParRecoverActivity;
import com.valtanix.workengine.activity.recovery.ParRecoverActivityParameters;
import com.valtanix.workengine.activity.recovery.ParVerifyActivity;
import com.valtanix.workengine.activity.recovery.ParVerifyActivityParameters;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.SingleResult;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.progress.ProgressComponentType;
import com.valtanix.workengine.progress.ProgressTrackerBandaid;
import com.valtanix.workengine.progress.ProgressUnit;
import com.valtanix.workengine.progress.ProgressableObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Drives PAR2 verification and recovery for one job. Its activities wait in a queue for
 * getNextActivity(), and between start() and stop() it reacts to activity completions for this
 * job.
 */
public class FileRecoveryOrganizer implements FileDownloadActivityProvider, ProgressableObject {

	private static final Logger log = Logger.getLogger(FileRecoveryOrganizer.class);

	/**
	 * The id of the job that we're working on
	 */
	private final long jobId;

	/**
	 * {@link FileRetrievalBuildSheet} describes which files need to be covered by the
	 * files found on the server
	 */
	private final FileRetrievalBuildSheet buildSheet;

	/**
	 * Activities are placed in this queue and handed out by {@link #getNextActivity()}
	 */
	private LinkedBlockingQueue<Activity> fileVerificationActivityQueue = new LinkedBlockingQueue<>();

	/**
	 * Progress tracker for the verification activities, counted in files.
	 */
	private final ProgressTrackerBandaid verifyProgress;

	/**
	 * Progress tracker for the recovery activity, counted in slices.
	 */
	private final ProgressTrackerBandaid recoverProgress;

	/**
	 * Our progress component.  This accumulates all of our progress from the {@link #verifyProgress} and
	 * the {@link #recoverProgress}
	 */
	private ProgressComponent progressComponent;

	// downloadRecoveryFilesProgress is set to the number of par2 files in the build sheet

	/**
	 * Progress component that shows the number of recovery files that need to be downloaded
	 */
	private final ProgressComponent downloadRecoveryFilesProgress;

	/**
	 * The helper class that manages all of the recovery files that need to be
	 * acted upon
	 */
	private final RecoveryFileHelper recoveryFileHelper;

	/**
	 * {@link FileRecoverySet} is responsible for verifying which files are needed to
	 * be downloaded / recovered, and then performing that recovery
	 */
	private final FileRecoverySet fileRecoverySet;

	/**
	 * Set to true once the recovery set reports that no recovery is needed or that recovery
	 * is ready.  Par verification results arriving after that are ignored.
	 */
	private boolean verificationDone = false;

	/**
	 * Order matters here. The trackers must exist before the recovery set is created, because they
	 * are handed to it, and the par2 files must be in the helper before start() picks the smallest
	 * one.
	 */
	public FileRecoveryOrganizer(FileRetrievalBuildSheet buildSheet, long jobId, FileRecoveryProvider provider) {
		this.jobId = jobId;
		this.buildSheet = buildSheet;

		recoveryFileHelper = new RecoveryFileHelper();
		recoveryFileHelper.addPar2Files(buildSheet.getPar2Files());

		progressComponent = new ProgressComponent(this, ProgressUnit.PERCENT,
			ProgressComponentType.DOWNLOAD_JOB_PAR);
		verifyProgress = new ProgressTrackerBandaid(this, ProgressUnit.FILES,
			ProgressComponentType.DOWNLOAD_JOB_VERIFY);
		verifyProgress.setDenominator(buildSheet.getTotalNumberOfFiles());
		progressComponent.addChildComponents(verifyProgress);
		recoverProgress = new ProgressTrackerBandaid(this, ProgressUnit.SLICES,
			ProgressComponentType.DOWNLOAD_JOB_RECOVERY);
		recoverProgress.setNumerator(0);
		downloadRecoveryFilesProgress = new ProgressComponent(this, ProgressUnit.FILES);
		// The denominator is set only when there is at least one par2 file, so it is never set to
		// zero.
		if (buildSheet.getPar2Files().size() > 0)
			downloadRecoveryFilesProgress.setDenominator(buildSheet.getPar2Files().size());
		progressComponent.addChildComponents(recoverProgress);

		// With no par2 files, verify and recover are marked complete by setting numerator equal to
		// denominator.
		if (buildSheet.getPar2Files().isEmpty()) {
			log.warn(String.format("Asked for par recovery, but have no slices.  JobId = %s.  BuildSheet = %s",
				jobId, buildSheet));
			recoverProgress.setNumerator(recoverProgress.getDenominator());
			verifyProgress.setNumerator(verifyProgress.getDenominator());
		}

		// The recovery set reports into the same trackers that feed this organizer's progress
		// component.
		fileRecoverySet = provider.getFileRecoverySet(recoverProgress, verifyProgress);

		recoveryFileHelper.addExistingFiles(buildSheet.getExistingBinaryFiles());

		// Missing files are registered twice: once as awaited downloads and once as awaiting
		// verification.
		recoveryFileHelper.addWaitingOnFiles(buildSheet.getMissingFiles());
		recoveryFileHelper.addWaitingOnVerificationFiles(buildSheet.getMissingFiles());
	}

	public FileRecoverySet getRecoverySet() {
		return fileRecoverySet;
	}

	@Override
	public Activity getNextActivity() {
		// Non-blocking; returns null when the queue is empty.
		return fileVerificationActivityQueue.poll();
	}

	/**
	 * To start the recovery process, we process the smallest present PAR file.
	 * <ul>
	 *     <li>If all of its articles are present and the PAR2 has been decoded, the file is sent to
	 * the {@link #processDecodedFileIntoVerificationQueue(FileDownloadFile)} method to be verified.</li>
	 *     <li>Otherwise we initiate a download request for the file.
	 * The decoding and verification process will occur on the response</li>
	 * </ul>
	 * After we file the initial download request, we'll send the other existing files
	 * to the verification queue.
	 */
	public void start() {
		log.debug("start");
		FileDownloadFile fileForDownload;

		// Registers the @EventSubscriber methods before the first request, so a completion that
		// arrives at once is not missed. Completion events are handled from here until stop().
		AnnotationProcessor.process(this);

		fileForDownload = recoveryFileHelper.getNextSmallestPar2File();
		// An empty list of needed articles means every article body for this par2 file is already
		// present.
		if (buildSheet.fillExistingArticleBodiesAndReturnNeeded(fileForDownload).isEmpty()) {
			// we already have the articles
			if (fileForDownload.getDecodedFile() != null) {
				//this file has been decoded, let's make sure it's verified!
				processDecodedFileIntoVerificationQueue(fileForDownload);
			} else {
				requestDownloadOfFile(fileForDownload);
			}
		} else {
			requestDownloadOfFile(fileForDownload);
		}

		for (FileDownloadFile f : recoveryFileHelper.getExistingFiles()) {
			// The par2 file was already sent for download or verification above, so it is skipped
			// here to avoid a second verification.
			if (f == fileForDownload) {
				log.debug("Not requesting double verification of the pre-existing PAR2 file: " +
					fileForDownload.getDecodedFile());
			} else {
				requestFileVerification(f);
			}
		}
	}

	/**
	 * Starts the verification process for the passed file.  PAR2 files are verified on their own.
	 * Other files are verified together with the files waiting to start verification once the recovery
	 * set has a usable status; until then they are queued up as files waiting to start verification.
	 * @param file the file that we're sending to be verified
	 */
	private void requestFileVerification(FileDownloadFile file) {
		log.debug("requestFileVerification " + (file == null ? "NULL" : file.getDecodedFile()));

		// PAR2 files are always verified alone, whatever the status, because their verification is
		// what gives the recovery set a status.
		if( file != null && file.getType() == FileType.PAR2 ){
			log.debug("Par file");
			if( file.getDecodedFile() == null ){
				log.error("FATAL: We shouldn't get here with a missing file!");
			} else {
				recoveryFileHelper.addWaitingOnVerificationFile(file);
				pushActivityOntoQueue(MasterActivityProvider.getInstance().getActivity(ActivityType.PAR_VERIFY,
					new ParVerifyActivityParameters(jobId, Collections.singletonList(file), fileRecoverySet, verifyProgress)));
			}

		} else if( fileRecoverySet.getStatus() == null || fileRecoverySet.getStatus() == RecoverySet.RecoveryStatus
			.InvalidParFile) {
			//we have no information about the RecoverySet, so let's just add the file to the "can't send actual
			// verification activities yet" queue
			if (file != null) {
				// Until the recovery set has a usable status, data files are parked and later sent
				// together in one batch.
				log.debug("queuing file in filesWaitingToStartVerification: " + file.getDecodedFile());
				recoveryFileHelper.addFileWaitingToStartVerification(file);
			} else {
				log.warn("next file for verification was null, and we didn't have anything else to do...");
			}
		}else{
			log.debug("Sending up par verify activity.  RecoverySet.status = " + fileRecoverySet.getStatus());

			List<FileDownloadFile> filesToVerify = new ArrayList<>();
			// Parked files join this batch. A null file is used only to flush the parked files.
			recoveryFileHelper.drainFilesWaitingToStartVerification(filesToVerify);

			log.debug("FilesToVerify.size = " + filesToVerify.size());

			if (file != null) {
				log.debug("Added to filesToVerify: " + file.getDecodedFile());
				filesToVerify.add(file);
			}

			// Every file in the batch is marked as waiting on verification before the activity is
			// queued.
			for (FileDownloadFile f : filesToVerify) {
				recoveryFileHelper.addWaitingOnVerificationFile(f);
			}

			pushActivityOntoQueue(MasterActivityProvider.getInstance().getActivity(ActivityType.PAR_VERIFY,
				new ParVerifyActivityParameters(jobId, filesToVerify, fileRecoverySet, verifyProgress)));
		}
	}

	public void pushActivityOntoQueue(Activity activity) {
		fileVerificationActivityQueue.add(activity);
		// The activity is added before the event is published, so a consumer reacting to the event
		// finds it with poll().
		EventMaster.get().publish(EventFactory.buildActivityProviderHasNewActivitiesEvent(jobId, this));
	}

	public void stop() {
		log.debug("stop");
		// After this, completion events no longer reach this object.
		AnnotationProcessor.unprocess(this);
	}

	private void requestDownloadOfFile(FileDownloadFile file) {
		// The helper is updated before the request is published.
		recoveryFileHelper.fileAboutToBeDownloaded(file);
		EventMaster.get().publish(EventFactory.buildFileDownloadRequestEvent(jobId, file));
	}

	public void processDecodedFileIntoVerificationQueue(FileDownloadFile fileForDownload) {
		log.debug("Process File " + fileForDownload.getDecodedFile());
		recoveryFileHelper.fileAboutToBeVerified(fileForDownload);
		requestFileVerification(fileForDownload);
	}

	@EventSubscriber(eventClass = ActivityCompletionEvent.class)
	public void onActivityCompletionEvent(ActivityCompletionEvent event) {
		// Events are shared across jobs, so only events for this job are handled.
		if (event.getJobId() != jobId) return;

		FileDownloadFile finishedFile;

		switch (event.getActivity().getType()) {
			case FILE_DECODE: {
				log.debug("File Decode");
				FileDecodeActivity fda = (FileDecodeActivity) event.getActivity();
				finishedFile = fda.getFinishedFile();
				// Success alone is not enough; a null decoded file is treated as a decode failure.
				if (fda.isSuccess() && finishedFile.getDecodedFile() != null) {
					// File decoded, let's queue up the verification activity
					processDecodedFileIntoVerificationQueue(finishedFile);
				} else {
					// oops, we no longer have a file to work on.  Let's see if
					// we need to kick off a new download
					log.warn(String.format("Received file decode failure, recovery will be required: %s", finishedFile.getName()));
					boolean noFilesWaiting;
					// The failure update and the waiting check happen under one lock, so the check
					// sees the updated state.
					synchronized (this) {
						recoveryFileHelper.fileDecodeFailed(finishedFile);
						noFilesWaiting = !recoveryFileHelper.isWaitingOnFiles();
					}
					// Nothing else is awaited that could lead to a later status check, so recovery
					// is attempted now.
					if (noFilesWaiting) {
						log.info("Our very last file download had a decode failure, attempting to start recovery");
						//fire up the recovery process again
						startRecovery(fileRecoverySet);
					}

					//if this was a par2 file, request the next smallest one
					if (finishedFile.getType() == FileType.PAR2) {
						// The return value is ignored; when no par2 file is left, an internal job
						// exception has already been published.
						requestDownloadForNextSmallestParFile(null);
					}
				}
				break;
			}
			case MIME_DECODE:
				MimeDecodeActivity mda = (MimeDecodeActivity) event.getActivity();
				if (mda.isSuccess()) {
					log.error("This is not likely to work");
					for (FileDownloadFile fdf : mda.getFinishedFiles())
						processDecodedFileIntoVerificationQueue(fdf);
				} else {
					recoveryFileHelper.fileDecodeFailed(mda.getBinaryFile());
				}

				break;
			case PAR_VERIFY:
				log.debug("Received a par verification result");
				// After NoRecoveryNeeded or RecoveryReady, later verify results are dropped so
				// they cannot change the decision already taken.
				if (verificationDone) {
					log.warn("ActivityCompletionEvent for PAR_VERIFY after verificationDone set to true: " + event
						.getActivity());
					break;
				}
				ParVerifyActivity pva = (ParVerifyActivity) event.getActivity();
				if (pva.isSuccess()) {
					// The updated recovery set is read from the activity result; the cast assumes
					// a SingleResult.
					FileRecoverySet recoverySet = (FileRecoverySet) ((SingleResult) pva.getResults().getResultForField(ResultField
						.PAR_VERIFY_RECOVERY_SET)).getValue();
					//this will bump the progress bar
					recoveryFileHelper.filesVerified(pva.getBinaryFiles());
					handleRecoverySetStatusChange(recoverySet);
				} else {
					log.error("Par verification failed: " + pva);
					EventMaster.get().publish(EventFactory.buildInternalJobExceptionEvent(jobId, "Par Verification " +
						"Failed for : " + pva, null));
				}
				break;
			case PAR_RECOVER:
				ParRecoverActivity pra = (ParRecoverActivity) event.getActivity();
				FileRecoverySet recoverySet = (FileRecoverySet) ((SingleResult) pra.getResults().getResultForField(ResultField
					.PAR_VERIFY_RECOVERY_SET)).getValue();
				RecoverySet.RecoveryStatus status = recoverySet.getStatus();
				// Unboxed from the result and passed on as a Boolean.
				Boolean recoverSuccess = (Boolean) ((SingleResult) pra.getResults().getResultForField(ResultField.PAR_RECOVER_SUCCESS)).getValue();

				EventMaster.get().publish(EventFactory.buildFileRecoveryCompleteEvent(jobId, recoverSuccess, null,
					recoverySet.getRenamedFileMap(), recoverySet.getOutputFiles()));
				break;
		}
	}

	private void handleRecoverySetStatusChange(FileRecoverySet recoverySet) {
		RecoverySet.RecoveryStatus status = recoverySet.getStatus();

		if (status == null)
			return;

		switch (status) {
			case NoRecoveryNeeded:
				log.debug("No recovery needed!");
				verificationDone = true;
				verifyProgress.finish();
				recoverProgress.finish();
				downloadRecoveryFilesProgress.finish();

				// The recovery set is cancelled, then completion is reported as successful with no
				// error.
				recoverySet.cancelRecovery();
				EventMaster.get().publish(EventFactory.buildFileRecoveryCompleteEvent(jobId, true, null));

				break;
			case RecoveryReady:
				log.debug("Recovery Ready");
				verificationDone = true;
				verifyProgress.finish();
				// The slice total is known only once recovery is ready, so the recover tracker's
				// denominator is set here.
				recoverProgress.setDenominator(recoverySet.getTotalSlices());
				pushActivityOntoQueue(MasterActivityProvider.getInstance().getActivity(ActivityType.PAR_RECOVER,
					new ParRecoverActivityParameters(jobId, recoverySet, recoverProgress)));

				break;
			case InsufficientSlicesPresent:
				log.debug("Insufficient number of slices available for recovery");
				// If no downloads are awaited, more par2 files are requested. If files are parked,
				// they are flushed into a verify batch. Otherwise this waits for pending files.
				if (!recoveryFileHelper.isWaitingOnFiles()) {
					startRecovery(recoverySet);
				} else if (recoveryFileHelper.isHoldingFilesAwaitingVerification()) {
					//we have received a valid par file, and still have files waiting for verification activities.
					//let's send a request of null, to trigger the send of another verification activity
					log.debug("we have received a valid par file, and still have files waiting for verification " +
						"activities.");
					// The status is now usable, so null sends the parked files as one batch.
					requestFileVerification(null);
				} else {
					log.debug("Waiting on the following files to finish:" + recoveryFileHelper);
				}
				break;
			case InvalidParFile:
				log.error("Par file is invalid");
				// Falls back to the next smallest par2 file.
				requestDownloadForNextSmallestParFile(null);
				break;
		}
	}

	private void startRecovery(FileRecoverySet recoverySet) {
		// An empty selection means nothing can be requested, and the job's recovery is reported as
		// failed with an error.
		List<FileDownloadFile> filesToRequest = recoveryFileHelper.selectPar2FilesToCover(recoverySet);

		if (filesToRequest.isEmpty()) {
			recoverySet.cancelRecovery();
			EventMaster.get().publish(EventFactory.buildFileRecoveryCompleteEvent(jobId, false, new FileDownloadError
				("Insufficient Recovery Data")));
		} else {
			for (FileDownloadFile f : filesToRequest)
				requestDownloadOfFile(f);
		}
	}

	private void drainWaitingFilesAndMakeRequests() {
	}

	/**
	 * If there's at least a par2 file available to download, this method will trigger that download.
	 *
	 * @param file passed on to the helper when picking the next smallest par2 file; may be null
	 * @return true if a par2 file was found (and a download request has been generated) and false if there are no more
	 * par2 files left.
	 */
	private boolean requestDownloadForNextSmallestParFile(FileDownloadFile file) {
		log.debug("RequestDownloadForNextSmallestParFile");

		FileDownloadFile nextSmallestPar2File = recoveryFileHelper.getNextSmallestPar2File(file);

		if (nextSmallestPar2File == null) {
			log.error("Next Smallest Par 2 file is null");
			EventMaster.get().publish(EventFactory.buildInternalJobExceptionEvent(jobId, "No valid PAR2 files found!",
				null));
			return false;
		}

		requestDownloadOfFile(nextSmallestPar2File);

		return true;
	}

	public ProgressComponent getProgressComponent() {
		return progressComponent;
	}

	/**
	 * Returns the number of files that are queued up to be verified
	 *
	 * @return the number of files waiting to start verification
	 */
	public int getFilesWaitingToStartVerificationDepth() {
		return recoveryFileHelper.getDepthOfFilesWaitingToStartVerification();
	}
}
