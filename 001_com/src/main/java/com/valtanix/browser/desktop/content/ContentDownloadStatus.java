package com.valtanix.browser.desktop.content;

/**
 * AVAILABLE marks a request that is not yet processed, before WORKING.
 */
public enum ContentDownloadStatus {
    NONE,			// there is no binary download requested for this content
    WORKING,		// there is currently a binary download working
    FAILED,			// there has been a binary download requested and failed
    AVAILABLE,		// there is a binary download request that isn't processed yet
    SUCCESS			// there has been a binary download requested and succeeded
}
