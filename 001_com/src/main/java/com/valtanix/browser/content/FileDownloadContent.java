/*
 * Download-side view of a content item: its id, name, newsgroup, type, file-browser path,
 * processed-content results and its files.
 */
package com.valtanix.browser.content;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface FileDownloadContent {

    Long getId();

    String getName();

    String getNewsgroupName();

    ContentType getType();

    String getShowInFileBrowserPath();

    Set<ProcessedContent> getLastProcessedContent();

    void setProcessedContent(Collection<ProcessedContent> processedContentForNewFiles);

    List<? extends FileDownloadFile> getFiles();
}
