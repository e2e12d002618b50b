/*
 * A file download job that runs at a fixed base priority of 1024 plus its position index, can be
 * persisted, and reports its completion details as a read-only map of strings.
 */
package com.valtanix.workengine.job.filedownload;

import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.ContentService;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.workengine.job.IndexedJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.progress.ProgressableObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class IndexedFileDownloadJob extends FileDownloadJob implements IndexedJob, ProgressableObject {
	private static final Logger log = Logger.getLogger(IndexedFileDownloadJob.class);
	/**
	 * Stays -1 until setIndex is called, which gives priority 1023.
	 */
	private int index = -1;

	public IndexedFileDownloadJob(long jobId, FileDownloadJobParameters parameters, ContentService contentService, UserConfiguration userConfig) {
		super(jobId, parameters, contentService, userConfig);
		// Calls the superclass directly because this class's own setPriority ignores every
		// request.
		super.setPriority(1024);
	}
	
	public void setPriority(int priority) {
		log.warn("Attempting to set priority on an Indexed job; ignoring");
	}
	
	public void setIndex(int i) {
		this.index = i;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * E.g. index 3 gives 1024 + 3 = 1027.
	 */
	public int getPriority() {
		return super.getPriority() + index;
	}
	
	public JobType getType() {
		return JobType.INDEXED_DOWNLOAD_FILE;
	}
	
	public boolean isPersistable() {
		return true;
	}
	
	public String getShowInFileBrowserPath() {
		String showInFileBrowserPath =  getFileDownloadContent().getShowInFileBrowserPath();
		// Without a path from the content, it falls back to the first processed file that exists
		// on disk, or null if none does.
		if(showInFileBrowserPath == null) {
			if(processedContents != null) {
				for(ProcessedContent content : processedContents) {
					File f = content.getFile();
					if(f != null && f.exists()) {
						showInFileBrowserPath = f.getAbsolutePath();
						break;
					}
				}
			}
		}
		return showInFileBrowserPath;
	}
	
	@Override
	public Map<String, String> getCompletedResultsMap() {
		Map<String, String> resultsMap = new HashMap<String, String>();
		resultsMap.put("displayName", getDisplayName());
		resultsMap.put("showInFileBrowserPath", getShowInFileBrowserPath());
		resultsMap.put("fileDownloadContent.newsgroupName", getFileDownloadContent().getNewsgroupName());
		// The content type is stored as its decimal persistent value, and a missing error becomes
		// an empty string.
		resultsMap.put("fileDownloadContent.type", String.format("%d", getFileDownloadContent().getType().getPersistentValue()));
		resultsMap.put("fileDownloadError.getMessage", getFileDownloadError() == null ? "" : getFileDownloadError().getMessage());
		
		return Collections.unmodifiableMap(resultsMap);
	}
}
