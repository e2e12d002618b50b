/*
 * Runs one download job from start to finish. The constructor chooses the content, either a stored
 * node or a parsed NZB, optionally narrowed to selected files, and queues a build-sheet activity.
 * When that activity completes, the build sheet decides which organizers to create: retrieval,
 * plus optional recovery and unrar. Each organizer is tracked in a shared set of active providers,
 * and the job ends when that set empties or a failure arrives. Decode and unrar outputs gather in
 * processedContents, which onComplete turns into Results. On success, temporary files are removed
 * by a queued deletion activity before completion.
 */
package com.valtanix.workengine.job.filedownload;

import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.ContentService;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.NodeFileDownloadContent;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.content.SimpleProcessedContent;
import com.valtanix.browser.content.nzb.NzbParseException;
import com.valtanix.browser.content.nzb.NzbParser;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.filedownload.AttachmentDecodeActivity;
import com.valtanix.workengine.activity.filedownload.FileDecodeActivity;
import com.valtanix.workengine.activity.filedownload.FileDeletionActivityParameters;
import com.valtanix.workengine.activity.filedownload.FileRetrievalBuildSheetCreationActivity;
import com.valtanix.workengine.activity.filedownload.FileRetrievalBuildSheetCreationActivityParameters;
import com.valtanix.workengine.activity.filedownload.MimeDecodeActivity;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.event.events.InternalJobExceptionEvent;
import com.valtanix.workengine.event.events.filedownload.ActivityProviderHasNewActivitiesEvent;
import com.valtanix.workengine.event.events.filedownload.FileRecoveryCompleteEvent;
import com.valtanix.workengine.event.events.filedownload.FileRetrievalCompleteEvent;
import com.valtanix.workengine.job.AbstractJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.SingleResult;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.progress.ProgressComponentType;
import com.valtanix.workengine.progress.ProgressUnit;
import com.valtanix.workengine.worker.WorkerType;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Every event handler checks the event's job id against this job's id, so events for other jobs on
 * the shared bus are ignored.
 */
public class FileDownloadJob extends AbstractJob {
	private static final Logger log = Logger.getLogger(FileDownloadJob.class);
	/**
	 * Null when the job was built from NZB contents instead of a node.
	 */
	private Long nodeId;
	
	FileDownloadContent fileDownloadContent;
	private final UserConfiguration userConfiguration;
	
	final ContentService contentService;
	private FileRetrievalBuildSheet fileRetrievalBuildSheet;
	private FileRetrievalOrganizer fileRetrievalOrganizer;
	private FileRecoveryOrganizer fileRecoveryOrganizer;
	private FileDecompressionOrganizer fileDecompressionOrganizer;
	/**
	 * Null means every file of the content; otherwise it holds only the files matched by id or
	 * name. onComplete saves processed content back to the content only when this is null or
	 * empty.
	 */
	private List<FileDownloadFile> filesToDownload = null;
	private ProgressComponent progress;
	private String displayName;
	/**
	 * Gathers RAR volumes when the build sheet asks for their deletion, plus existing decoded
	 * files the build sheet lists. All of them go to one FILE_DELETION activity, and that
	 * activity's completion finishes the job.
	 */
	private List<File> filesToDeleteOnSuccess = new LinkedList<File>();
	/**
	 * Outputs gathered across all handlers. A HashSet stores equal entries once.
	 */
	HashSet<ProcessedContent> processedContents = new HashSet<ProcessedContent>();
	/**
	 * Organizers that still have work. The job may finish only once this set is empty; handlers
	 * remove an entry and test for emptiness inside a synchronized block, so the two steps act as
	 * one against other handlers that lock it.
	 */
	private final Set<FileDownloadActivityProvider> activeFileDownloadActivityProviders = Collections.newSetFromMap( new ConcurrentHashMap<FileDownloadActivityProvider,Boolean>() );
	/**
	 * Holds the failure that goes into the results under FILE_DOWNLOAD_ERROR when it is non-null.
	 */
	private FileDownloadError fileDownloadError = null;
	
	public FileDownloadJob(final long id, final FileDownloadJobParameters jobParameters, final ContentService contentService, final UserConfiguration userConfiguration) {
		super( id );
		this.userConfiguration = userConfiguration;
		this.nodeId = jobParameters.getNodeId();
		this.contentService = contentService;
		activityQueue.registerWorkerTypesNeeded( WorkerType.NNTP, WorkerType.FILE, WorkerType.PAR );
		
		// Build the FileDownloadContent, based on either a nodeId or an NZB file
		if( nodeId != null ) { // lookup the node
			fileDownloadContent = new NodeFileDownloadContent( nodeId );
			// The ids are copied into a HashSet so that each file check is a constant-time lookup.
			// A null or empty id list leaves filesToDownload null, which means download
			// everything.
			if( jobParameters.getNodeFileIdsToDownload() != null && !jobParameters.getNodeFileIdsToDownload().isEmpty() ) {
				final Set<Long> fileIds = new HashSet<Long>( jobParameters.getNodeFileIdsToDownload() );
				log.info( "Loading filesToDownload from fileIdsToDownload..." );
				filesToDownload = new LinkedList<FileDownloadFile>();
				for( FileDownloadFile f : fileDownloadContent.getFiles() ) {
					if( fileIds.contains( f.getId() ) ) {
						filesToDownload.add(f);
					}
				}
			}

		} else if( jobParameters.getNzbContents() != null ) { // we were passed in an NZB
			try {
				fileDownloadContent = NzbParser.parseNzb( jobParameters.getNzbContents() );
			} catch (NzbParseException e) {
				// A malformed NZB makes the constructor throw, so no job object is ever created
				// for it.
				throw new IllegalStateException( "Failed to parse NZB File", e );
			}
			List<String> nzbFilesToDownload = jobParameters.getNzbFilesToDownload();
			// Names are matched by exact string equality through List.contains.
			if( nzbFilesToDownload != null && !nzbFilesToDownload.isEmpty() ) {
				filesToDownload = new LinkedList<FileDownloadFile>();
				for( FileDownloadFile f : fileDownloadContent.getFiles() ) {
					if( nzbFilesToDownload.contains( f.getName() ) ) {
						filesToDownload.add( f );
					}
				}
			}

		} else { 
			// Neither a node id nor NZB bytes was supplied.
			throw new IllegalStateException( "FileDownloadJob attempted with no nodeId, no NodeFileDownloadContent, and no nzbContent" );
		}
		
		displayName = jobParameters.getDisplayName();
		// Example: one selected file named a.rar gives "a.rar"; three selected files give
		// "Selected files from " plus the content name; no selection gives the content name.
		if( displayName == null ) {
			if( filesToDownload != null  ) {
				if( filesToDownload.size() == 1 ) {
					displayName = filesToDownload.get(0).getName();
				} else {
					displayName = "Selected files from " + getFileDownloadContent().getName();					
				}
			} else {
				displayName = getFileDownloadContent().getName();
			}
		}
		
			
		// Starts at 0 percent. Each organizer's progress component is added as a child once the
		// build sheet exists.
		progress = new ProgressComponent( this, ProgressUnit.PERCENT, ProgressComponentType.DOWNLOAD_JOB_TITLE ); 
		progress.setNumerator(0);
		// filesToDownload may be null here, and null carries the whole-content meaning into the
		// build sheet.
		Activity act = MasterActivityProvider.getInstance().getActivity( ActivityType.FILE_DOWNLOAD_BUILD_SHEET, 
				new FileRetrievalBuildSheetCreationActivityParameters(getId(), fileDownloadContent, filesToDownload, userConfiguration, true ) );
		activityQueue.add( act );

		// Subscribes the @EventSubscriber methods to the event bus. Because this is the last step,
		// no handler can run on this object before its fields are set.
		AnnotationProcessor.process( this );
	}

	@EventSubscriber( eventClass = ActivityProviderHasNewActivitiesEvent.class )
	public void onActivityProviderHasActivitiesEvent( final ActivityProviderHasNewActivitiesEvent event ) {
		if( event == null || isComplete() || event.getJobId() != getId() ) {
			return;
		}
		// Drains the provider by taking activities until it returns null, queueing each one.
		Activity nextActivity = event.getProvider().getNextActivity();
		while( nextActivity != null ) {
			activityQueue.add(nextActivity );
			nextActivity = event.getProvider().getNextActivity();
		}
	}
	
	@EventSubscriber( eventClass = FileRetrievalCompleteEvent.class )
	public void onFileRetrievalActivityCompleteEvent( final FileRetrievalCompleteEvent event ) {
		if( event == null || isComplete() || event.getJobId() != getId() ) {
			return;
		}
		
		// Fires when retrieval finishes. If no other provider remains, the job ends as a success.
		// When recovery is on, unrar is started later from the recovery handler using the
		// recovered files; without recovery, it starts here on all files.
		boolean allFilesProcessed = false;
		synchronized( activeFileDownloadActivityProviders ) {
			activeFileDownloadActivityProviders.remove( fileRetrievalOrganizer );
			allFilesProcessed = activeFileDownloadActivityProviders.isEmpty();
			if( allFilesProcessed ) {
				deleteTemporaryFilesThenComplete( JobState.COMPLETE_SUCCESS );
			}
		}
		
		if( fileRetrievalBuildSheet.isUnrarFiles() && !fileRetrievalBuildSheet.isRecoverFiles() ) {
			fileDecompressionOrganizer.unrar();
		}
		log.debug( String.format( "Done retrieving files.  BuildSheet = %s", fileRetrievalBuildSheet ) );
	}
	
	/**
	 * Reuses the current Results or creates one. It records the file list and the content set, and
	 * adds the error only if one was recorded.
	 */
	private Results buildResultsFromProcessedContent( Set<ProcessedContent> processedContents ) {
		if( results == null ) {
			results = new Results();
		}
		results.setResultForField( new MultipleResult<File>( SimpleProcessedContent.getFiles(processedContents), 
				ResultField.FILE_DOWNLOAD_RESULT_FILES ));
		results.setResultForField( new MultipleResult<ProcessedContent>( processedContents, ResultField.PROCESSED_CONTENTS ) );
		if( fileDownloadError != null ) {
			results.setResultForField( new SingleResult<FileDownloadError>( fileDownloadError, ResultField.FILE_DOWNLOAD_ERROR ) );
		}
		return results;
	}
	
	@EventSubscriber( eventClass = FileRecoveryCompleteEvent.class )
	public void onFileRecoveryCompleteEvent( final FileRecoveryCompleteEvent event ) {
		if( event == null || isComplete() || event.getJobId() != getId() ) {
			return;
		}
		// On success, recovered outputs are added, the renamed originals (the map's keys) are
		// removed, and unrar receives both the outputs and the rename map.
		if( event.isSuccessfulRecovery() ) { 
			final List<File> outputFiles = event.getOutputFiles();
			final Map<File,File> renamedFileMap = event.getRenamedFileMap();
			for( File f : outputFiles ) {
				SimpleProcessedContent.addAllFiles(processedContents, outputFiles );
			}
			for( File f : renamedFileMap.keySet() ) {
				SimpleProcessedContent.removeAllFiles(processedContents, renamedFileMap.keySet() );
			}
			if( fileRetrievalBuildSheet.isUnrarFiles() ) {
				fileDecompressionOrganizer.unrar( outputFiles, renamedFileMap );
			}
		} else { // recovery was unsuccessful
			fileDownloadError = event.getFileDownloadError();
		}

		// Starts true, so a failed recovery always ends the job as COMPLETE_FAILURE whatever else
		// is running. A successful recovery ends the job only when no provider remains; for
		// example, a pending decompression organizer keeps it open.
		boolean allFilesProcessed = true;
		synchronized( activeFileDownloadActivityProviders ) {
			activeFileDownloadActivityProviders.remove( fileRecoveryOrganizer );
			
			if( event.isSuccessfulRecovery() && !activeFileDownloadActivityProviders.isEmpty() ) {
				allFilesProcessed = false;
			}
			if( allFilesProcessed ) {
				deleteTemporaryFilesThenComplete( event.isSuccessfulRecovery()?JobState.COMPLETE_SUCCESS:JobState.COMPLETE_FAILURE );
			}
		}
	}


	@Override
	@EventSubscriber( eventClass=ActivityCompletionEvent.class )
	public void onActivityCompletionEvent( final ActivityCompletionEvent event ) {
		if( event == null || isComplete() || event.getJobId() != getId() ) {
			return;
		}
		switch( event.getActivity().getType() ) {
		case FILE_DOWNLOAD_BUILD_SHEET: 
			fileRetrievalBuildSheet = ((FileRetrievalBuildSheetCreationActivity)event.getActivity()).getFileInspector();
			fileRetrievalBuildSheet.emitStateToLog();
			// The final outputs of an earlier run already exist, so their last processed content
			// is copied and the job succeeds at once. No organizers are created and no deletion is
			// queued.
			if( fileRetrievalBuildSheet.isAllFilesAvailable() ) {
				log.debug( "All final processed files for this set are available on the file system." );
				for( ProcessedContent content : fileRetrievalBuildSheet.getFileDownloadContent().getLastProcessedContent() ) {
					processedContents.add( new SimpleProcessedContent(
							content.getFile(),
							content.getType(),
							content.getAssociationId() ) );
				}
				complete( JobState.COMPLETE_SUCCESS );
				break;
			}
			
			// The retrieval organizer is always created and registered first.
			fileRetrievalOrganizer = new FileRetrievalOrganizer( fileRetrievalBuildSheet, getId() );
			activeFileDownloadActivityProviders.add( fileRetrievalOrganizer );
			ProgressComponent retrievalOrganizerProgress = fileRetrievalOrganizer.getProgressComponent();
			progress.addChildComponents( retrievalOrganizerProgress );
			// Binary files already on disk, keyed by file id, are recorded so that they appear in
			// the results without being fetched again.
			for( Map.Entry<Long,FileDownloadFile> entry : fileRetrievalBuildSheet.getExistingBinaryFiles().entrySet() ) {
				processedContents.add( new SimpleProcessedContent( entry.getValue().getDecodedFile(), entry.getKey() ) ); // cache processed files
			}
			
			// Recovery and decompression organizers are added to the active set before the
			// completion check below. Because of that, removing the retrieval organizer cannot
			// empty the set while they are still pending.
			if( fileRetrievalBuildSheet.isRecoverFiles() ) {
				fileRecoveryOrganizer = new FileRecoveryOrganizer( fileRetrievalBuildSheet, getId(), FileRecoveryProvider.getInstance() );
				activeFileDownloadActivityProviders.add( fileRecoveryOrganizer );
				ProgressComponent recoveryOrganizerProgress = fileRecoveryOrganizer.getProgressComponent();
				progress.addChildComponents( recoveryOrganizerProgress );
				fileRecoveryOrganizer.start();
			}
			if( fileRetrievalBuildSheet.isUnrarFiles() ) {
				fileDecompressionOrganizer = new FileDecompressionOrganizer( fileRetrievalBuildSheet, getId() );
				activeFileDownloadActivityProviders.add( fileDecompressionOrganizer );
				ProgressComponent unrarOrganizerProgress = fileDecompressionOrganizer.getProgressComponent();
				progress.addChildComponents( unrarOrganizerProgress );
				fileDecompressionOrganizer.start();
			}
			
			
			// Retrieval needs no work. If recovery is pending, its completion event drives the
			// rest. Otherwise unrar processes everything now, and if neither applies the job
			// finishes with deletion of temporary files.
			if( fileRetrievalOrganizer.isComplete() ) {
				activeFileDownloadActivityProviders.remove( fileRetrievalOrganizer );
				if( fileRetrievalBuildSheet.isRecoverFiles() ) { // recovery is in progress
					break;
				}
				if( fileRetrievalBuildSheet.isUnrarFiles() ) { // no recovery needed, just unrar everything now
					fileDecompressionOrganizer.unrar();
					break;
				}
				deleteTemporaryFilesThenComplete( JobState.COMPLETE_SUCCESS );
			} else { // start retrieval
				fileRetrievalOrganizer.start();
			}
			break;
		case FILE_DECODE:
			FileDecodeActivity fda = (FileDecodeActivity) event.getActivity();
			// A failed decode does not end the job; the other activities carry on.
			if( ! fda.isSuccess() ) {
				// Even though we failed, we will still attempt to complete processing any other activities that were running.
				break;
			}
			final FileDownloadFile finishedFile = fda.getFinishedFile();
			// Each extra content type is saved to its own file. An entry whose save produced no
			// file is logged and skipped.
			for( final ContentType cType : finishedFile.getExtraContentMap().keySet() ) {
				final File saveExtraContentResult = finishedFile.saveExtraContent( cType );
				final SimpleProcessedContent processedContent = new SimpleProcessedContent( saveExtraContentResult, cType, finishedFile.getId() );
				if( processedContent.getFile() != null ) {
					processedContents.add( processedContent );
				} else {
					log.info( "Skipping non-saved content: "+processedContent );
				}
			}
			if( finishedFile.hasDecodedFile() ) {
				SimpleProcessedContent processedContent = new SimpleProcessedContent( finishedFile.getDecodedFile(), finishedFile.getId() );
				if( processedContent.getFile() != null ) {
					processedContents.add( processedContent );
				} else {
					log.info( "Skipping non-saved content: "+processedContent );
				}
			}
			
			break;
		case MIME_DECODE:
			MimeDecodeActivity mda = (MimeDecodeActivity) event.getActivity();
			if( ! mda.isSuccess() ) {
				// Even though we failed, we will still attempt to complete processing any other activities that were running.
				break;
			}
			// One MIME binary can yield several finished files. Each one that has a decoded file
			// is recorded under its own id.
			final FileDownloadFile binaryFile = mda.getBinaryFile();
			for( final ContentType cType : binaryFile.getExtraContentMap().keySet() ) {
				processedContents.add( new SimpleProcessedContent( binaryFile.saveExtraContent( cType ), cType, binaryFile.getId() ) );
			}
			for( final FileDownloadFile f : mda.getFinishedFiles() ) {
				if( f.hasDecodedFile() ) {
					processedContents.add( new SimpleProcessedContent( f.getDecodedFile(), f.getId() ) );
				}
			}
			break;
		case FILE_DECODE_ATTACHMENT:
			AttachmentDecodeActivity ada = (AttachmentDecodeActivity) event.getActivity();
			if( ! ada.isSuccess() ) {
				// Even though we failed, we will still attempt to complete processing any other activities that were running.
				break;
			}
			
			// An attachment contributes only its binary file's decoded file, recorded under the
			// binary file's id.
			processedContents.add( new SimpleProcessedContent( ada.getBinaryFile().getDecodedFile(), ada.getBinaryFile().getId() ) );

			break;
		case FILE_UNRAR:
			boolean allFilesProcessed = true;
			if( event.getActivity().isSuccess() ) {
				final Results unrarResults = event.getActivity().getResults();
				// Extracted volumes are queued for deletion only when the build sheet asks for it
				// and the activity returned results.
				if( fileRetrievalBuildSheet.isDeleteRarParts() && unrarResults != null ) { // delete RAR parts upon success
					MultipleResult<File> rarSetfiles = (MultipleResult<File>)unrarResults.getResultForField( ResultField.RAR_EXTRACTED_VOLUMES );
					if( rarSetfiles != null ) {
						for( final File f : rarSetfiles.getResults() ) {
							filesToDeleteOnSuccess.add( f );
						}
					}
				}
				// Extracted names become processed contents that carry only a File, with no
				// content type or association id.
				MultipleResult<String> unrarredFiles = (MultipleResult<String>)unrarResults.getResultForField( ResultField.RAR_EXTRACTED_FILENAMES );
				for( final String s : unrarredFiles.getResults() ) {
					processedContents.add( new SimpleProcessedContent( new File( s ) ) );
				}
				
			} else { // fail this job
				fileDownloadError = new FileDownloadError( event.getDescription() );
			}
			// A failed unrar ends the job as COMPLETE_FAILURE even while other providers remain. A
			// successful one ends it only when the set is empty.
			synchronized( activeFileDownloadActivityProviders ) {
				activeFileDownloadActivityProviders.remove( fileDecompressionOrganizer );
				if( !event.getActivity().isSuccess() || activeFileDownloadActivityProviders.isEmpty() ) {
					allFilesProcessed = true;
				} else {
					log.debug( "Remaining activity providers: "+activeFileDownloadActivityProviders );
					allFilesProcessed = false;
				}
				if( allFilesProcessed ) {
					deleteTemporaryFilesThenComplete( event.getActivity().isSuccess() ? JobState.COMPLETE_SUCCESS : JobState.COMPLETE_FAILURE );
				}
			}
			break;
		case FILE_DELETION:
			// The deleted files are dropped from the outputs so the results list only files that
			// still exist.
			SimpleProcessedContent.removeAllFiles(processedContents, filesToDeleteOnSuccess );
			complete( JobState.COMPLETE_SUCCESS );
			break;
		default:
			// Other activity types do not change the job's state.
			log.trace( "Unhandled event: " + event );
		}
	}

	/**
	 * On success, existing decoded files from the build sheet's delete list join
	 * filesToDeleteOnSuccess. If anything is listed, completion waits for the FILE_DELETION event;
	 * otherwise the job completes now. On failure, nothing is deleted and the job completes at
	 * once. The success path requires the build sheet to exist.
	 */
	private void deleteTemporaryFilesThenComplete( JobState jobState ) {
		if( jobState == JobState.COMPLETE_SUCCESS ) {
			for( FileDownloadFile f : fileRetrievalBuildSheet.getFilesToDeleteUponSuccess() ) {
				File decodedFile = f.getDecodedFile();
				if( decodedFile != null && decodedFile.exists() ) {
					filesToDeleteOnSuccess.add( decodedFile );
				}
			}
			if( !filesToDeleteOnSuccess.isEmpty() ) {
				activityQueue.add( 
						MasterActivityProvider.getInstance().getActivity( 
								ActivityType.FILE_DELETION, 
								new FileDeletionActivityParameters(getId(), filesToDeleteOnSuccess) ) );
			} else {
				complete( jobState );
			}
		} else {
			complete( jobState  );
		}
		
	}

	@EventSubscriber( eventClass = InternalJobExceptionEvent.class )
	public void onInternalJobExceptionEvent( final InternalJobExceptionEvent event ) {
		if( event.getJobId() != getId() ) {
			return;
		}
		log.error( "Received a general job exception event.  We will fail this job: "+event );
		// Keeps the first recorded error rather than replacing it with this description.
		if( fileDownloadError == null ) {
			fileDownloadError = new FileDownloadError( event.getDescription() );
		}
		complete( JobState.COMPLETE_FAILURE );
	}

	@Override
	@EventSubscriber( eventClass = ActivityExceptionEvent.class )
	public void onActivityExceptionEvent( final ActivityExceptionEvent event ) {
		if( event.getJobId() != getId() ) {
			return;
		}
		
		// The switch only selects the log message. Any activity exception replaces the recorded
		// error and fails the job.
		switch( event.getActivity().getType() ) {
		case FILE_UNRAR:
			log.error( "We can't recover from the unrar failure: "+event.getDescription() );
			break;
		case PAR_VERIFY:
		case PAR_RECOVER:
			log.error( "We can't recover sufficient slices of the archive: "+event.getDescription() );
			break;
		default:
			log.warn( "Received an activityFailedEvent for this job: "+event );
		}
		fileDownloadError = new FileDownloadError( event.getDescription() );
		complete( JobState.COMPLETE_FAILURE );
	}

	public JobType getType() {
		return JobType.DOWNLOAD_FILE;
	}

	@Override
	protected void onComplete() {
		if( fileRetrievalOrganizer != null ) {
			fileRetrievalOrganizer.stop();
		}
		if( fileRecoveryOrganizer != null ) {
			fileRecoveryOrganizer.stop();
		}
		if( fileDecompressionOrganizer != null ) {
			fileDecompressionOrganizer.stop();
		}
		if( isSuccess() ) {
			// Results are rebuilt from scratch on success, so any earlier Results object is
			// discarded.
			results = new Results();
			buildResultsFromProcessedContent( processedContents );

			log.info( "Job completed - onComplete()" );
			for( ProcessedContent f : processedContents ) {
				log.info( "Processed Content: " + f );
			}
			if( filesToDownload == null || filesToDownload.isEmpty() ) { // only set processedContent in the node if we downloaded the whole node
				log.info( "Saving processed content..." );
				fileDownloadContent.setProcessedContent( processedContents );
			}
		}

	}

	public FileDownloadContent getFileDownloadContent() {
		return fileDownloadContent;
	}
	
	public ProgressComponent getProgressComponent() {
		return progress;
	}
	
	public FileRetrievalBuildSheet getBuildsheet() {
		return fileRetrievalBuildSheet;
	}

	public String getDisplayName() {
		return displayName;
	}

	public FileDownloadError getFileDownloadError() {
		return fileDownloadError;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append( "FileDownloadJob" );
		sb.append( "{nodeId=" ).append(nodeId);
		// The verbose fields are added only when debug logging is on.
		if( log.isDebugEnabled() ) {
			sb.append( ", fileDownloadContent=").append( fileDownloadContent );
			sb.append( ", userConfiguration=" ).append(userConfiguration);
			sb.append( ", contentService=").append( contentService );
			sb.append( ", fileRetrievalBuildSheet=" ).append( fileRetrievalBuildSheet );
			sb.append( ", fileRetrievalOrganizer=" ).append( fileRetrievalOrganizer );
			sb.append( ", fileRecoveryOrganizer=" ).append( fileRecoveryOrganizer );
			sb.append( ", fileDecompressionOrganizer=" ).append( fileDecompressionOrganizer );
		}
		sb.append( ", progress=" ).append( progress );
		sb.append( '}' );
		return sb.toString();
	}

	public long getExpectedBytes() {
		// Returns 0 before the build sheet exists; afterwards it returns the build sheet's
		// expected PAR byte count.
		if( fileRetrievalBuildSheet == null ) {
			return 0;
		}
		return fileRetrievalBuildSheet.getExpectedParBytes();
	}
}
