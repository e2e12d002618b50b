/*
 * Declares building a download path from a subject and newsgroup, and reading the base target and
 * both per-level switches.
 */
package com.valtanix.browser.configuration;

public interface DownloadDirectory {
    
    String buildDirectoryPathForSubjectAndNewsgroup(String subject, String newsgroupName);
    
    String getUserConfiguredTarget();

    boolean isDownloadDirectoryPerNewsgroup();
    
    boolean isDownloadDirectoryPerSubject();
    
}
