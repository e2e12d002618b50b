/*
 * Kinds of job; NewsgroupListUpdateJob.getType() returns GROUPLIST_UPDATE.
 */
package com.valtanix.workengine.job;

public enum JobType {
    OVERVIEW,
    GROUP,
    DOWNLOAD_FILE,
    INDEXED_DOWNLOAD_FILE,
    GROUPLIST_UPDATE,
    NEWEST_OVERVIEW,
    OVERVIEW_SAMPLE,
    POST,
    ARTICLE_HEAD,
    ARTICLE;    
}
