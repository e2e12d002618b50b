/*
 * Lets callers pull activities one at a time from a provider started and stopped around that use.
 */
package com.valtanix.workengine.job.filedownload;

import com.valtanix.workengine.activity.Activity;

public interface FileDownloadActivityProvider {

	/**
	 * FileDecompressionOrganizer returns null here when its unrar queue is empty.
	 */
	public Activity getNextActivity();
	
	public void start();
	public void stop();
	
}
