/*
 * One article of a file download, identified by part number and message ID, with an article body
 * that can be attached and deleted.
 */
package com.valtanix.browser.content;

import com.valtanix.nntp.model.ArticleBody;

public interface FileDownloadPart {

    Long getFileDownloadFileId();

    long getPartNum();

    String getMessageId();

    void setArticleBody(ArticleBody articleBody);

    ArticleBody getArticleBody();

    void deleteArticleBody();

    long getBytes();

}
