package com.valtanix.workengine.job.filedownload;

/**
 * Holds the message describing a file download error
 *
 */
public class FileDownloadError {
	/**
	 * Set once at construction; the message is not checked, not even for null.
	 */
	final String message;
	
	public FileDownloadError(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}

}
