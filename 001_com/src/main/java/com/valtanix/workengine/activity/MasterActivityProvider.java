/*
 * Maps each ActivityType to a new Activity instance, behind one process-wide provider reached
 * through getInstance. Callers ask getInstance for the provider, then call getActivity with a type
 * and, for most types, a parameters object that the chosen activity casts to its own parameter
 * class. Every branch except the two server-ready types draws a fresh id from EventMaster before
 * building the activity. The pipeline variants reuse the class of their plain type, with the
 * boolean flag set to true.
 */
package com.valtanix.workengine.activity;

import com.valtanix.workengine.activity.article.OverviewHeaderProcessActivity;
import com.valtanix.workengine.activity.filedownload.AttachmentDecodeActivity;
import com.valtanix.workengine.activity.filedownload.FileDecodeActivity;
import com.valtanix.workengine.activity.filedownload.FileDeletionActivity;
import com.valtanix.workengine.activity.filedownload.FileRetrievalBuildSheetCreationActivity;
import com.valtanix.workengine.activity.filedownload.MimeDecodeActivity;
import com.valtanix.workengine.activity.nntp.ArticleActivity;
import com.valtanix.workengine.activity.nntp.AuthenticationActivity;
import com.valtanix.workengine.activity.nntp.BodyActivity;
import com.valtanix.workengine.activity.nntp.CompressionActivateActivity;
import com.valtanix.workengine.activity.nntp.GroupActivity;
import com.valtanix.workengine.activity.nntp.HeadActivity;
import com.valtanix.workengine.activity.nntp.ListOverviewFormatActivity;
import com.valtanix.workengine.activity.nntp.NewgroupsActivity;
import com.valtanix.workengine.activity.nntp.OverviewActivity;
import com.valtanix.workengine.activity.nntp.PostActivity;
import com.valtanix.workengine.activity.nntp.ReaderModeActivity;
import com.valtanix.workengine.activity.nntp.ServerReadyMessageEaterActivity;
import com.valtanix.workengine.activity.rar.FileUnrarActivity;
import com.valtanix.workengine.activity.recovery.ParRecoverActivity;
import com.valtanix.workengine.activity.recovery.ParVerifyActivity;
import com.valtanix.workengine.event.EventMaster;

import org.apache.log4j.Logger;

public class MasterActivityProvider implements ActivityProvider {	
	private static final Logger log = Logger.getLogger(MasterActivityProvider.class);
	
	/**
	 * Shared provider; volatile so that a thread that sees it non-null in getInstance's unlocked
	 * check also sees a fully built object.
	 */
	private static volatile ActivityProvider activityProvider = null;
		
	/**
	 * Replaces the shared provider, for code in this package or subclasses. It takes the same lock
	 * as getInstance, so a provider set before the first getInstance call is the one returned, and
	 * no default MasterActivityProvider is created.
	 */
	protected static void setInstance(ActivityProvider activityProvider){
		synchronized (ActivityProvider.class) {
			MasterActivityProvider.activityProvider = activityProvider;
		}			
	}
	
	/**
	 * Double-checked lazy creation: the first null check avoids locking once the provider exists,
	 * and the second, under the lock, stops two threads that both saw null from building two
	 * providers.
	 */
	public static ActivityProvider getInstance() {
		if(activityProvider == null){
			synchronized (ActivityProvider.class) {
				if(activityProvider == null){
					activityProvider = new MasterActivityProvider();	
				}
			}
		}
		return activityProvider;
	}
	
	/**
	 * Passes null parameters, so it suits only types whose activity tolerates them;
	 * OverviewHeaderProcessActivity, for one, reads the job id from its parameters in its
	 * constructor and would fail with a NullPointerException.
	 */
	public Activity getActivity(ActivityType type){
		return getActivity(type, null);
	}
	
	public Activity getActivity(ActivityType type, ActivityParameters activityParameters) {
		// A null type throws NullPointerException here, before any branch or the log call is
		// reached.
		switch (type) {
			case GROUP:
				return new GroupActivity(EventMaster.getNextActivityId(), activityParameters);
			case ACTIVATE_COMPRESSION:
				return new CompressionActivateActivity(EventMaster.getNextActivityId(), activityParameters, false);
			case PIPELINE_ACTIVATE_COMPRESSION:
				return new CompressionActivateActivity(EventMaster.getNextActivityId(), activityParameters, true);
			case AUTHENTICATION:
				return new AuthenticationActivity(EventMaster.getNextActivityId(), activityParameters, false);	
			case PIPELINE_AUTHENTICATION:
				return new AuthenticationActivity(EventMaster.getNextActivityId(), activityParameters, true);	
			// Server-ready activities take neither an id from EventMaster nor the parameters; only
			// the pipeline flag tells the two apart.
			case SERVER_READY:
				return new ServerReadyMessageEaterActivity(false);
			case PIPELINE_SERVER_READY:
				return new ServerReadyMessageEaterActivity(true);
			case READER_MODE:
				return new ReaderModeActivity(EventMaster.getNextActivityId(), activityParameters, false); 
			case PIPELINE_READER_MODE:
				return new ReaderModeActivity(EventMaster.getNextActivityId(), activityParameters, true);
			case OVERVIEW:
				return new OverviewActivity(EventMaster.getNextActivityId(), activityParameters);
			case OVERVIEW_FORMAT:
				return new ListOverviewFormatActivity(EventMaster.getNextActivityId(), activityParameters);
			case OVERVIEW_HEADER_PROCESS:
				return new OverviewHeaderProcessActivity(EventMaster.getNextActivityId(), activityParameters);
			case ARTICLE:
				return new ArticleActivity(EventMaster.getNextActivityId(), activityParameters);
			case NNTP_NEWGROUPS:
				return new NewgroupsActivity(EventMaster.getNextActivityId(), activityParameters);
			case ARTICLE_BODY:
				return new BodyActivity(EventMaster.getNextActivityId(), activityParameters);
			case ARTICLE_HEAD:
				return new HeadActivity(EventMaster.getNextActivityId(), activityParameters);
			case FILE_DECODE:
				return new FileDecodeActivity(EventMaster.getNextActivityId(), activityParameters);
			case MIME_DECODE:
				return new MimeDecodeActivity(EventMaster.getNextActivityId(), activityParameters);
			case FILE_DOWNLOAD_BUILD_SHEET:
				return new FileRetrievalBuildSheetCreationActivity(EventMaster.getNextActivityId(), activityParameters);
			case PAR_VERIFY:
				return new ParVerifyActivity(EventMaster.getNextActivityId(), activityParameters);
			case PAR_RECOVER:
				return new ParRecoverActivity(EventMaster.getNextActivityId(), activityParameters);
			case FILE_UNRAR:
				return new FileUnrarActivity(EventMaster.getNextActivityId(), activityParameters);
			case POST:
				return new PostActivity(EventMaster.getNextActivityId(), activityParameters);
			case FILE_DELETION:
				return new FileDeletionActivity(EventMaster.getNextActivityId(), activityParameters);
			case FILE_DECODE_ATTACHMENT:
				return new AttachmentDecodeActivity(EventMaster.getNextActivityId(), activityParameters);
			// USERNAME and PASSWORD have no case above, so they reach this branch: the error is
			// logged and the caller gets null rather than an exception.
			default:
				log.error("Could not find creation strategy for type = " + type);
				return null;
		}		
	}
}
