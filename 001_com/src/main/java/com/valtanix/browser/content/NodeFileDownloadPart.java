/*
 * Holds one article of an element-backed file: the owning file id, part number and message id are
 * given at creation, and an ArticleBody is attached later and released by deleteArticleBody.
 */
package com.valtanix.browser.content;

import com.valtanix.nntp.model.ArticleBody;

public class NodeFileDownloadPart implements Comparable<NodeFileDownloadPart>, FileDownloadPart {
    public Long fileId;
    public long partNum;

    private String messageId;
    private ArticleBody articleBody;

    public NodeFileDownloadPart(Long fileId, long partNum, String messageId) {
        this.fileId = fileId;
        this.partNum = partNum;
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setArticleBody(ArticleBody articleBody) {
        this.articleBody = articleBody;
    }

    public Long getFileDownloadFileId() {
        return fileId;
    }

    public long getPartNum() {
        return partNum;
    }

    public ArticleBody getArticleBody() {
        return articleBody;
    }

    /**
     * Deletes the body and clears the reference, so a repeat call does nothing.
     */
    public void deleteArticleBody() {
        if (articleBody != null) {
            articleBody.delete();
            articleBody = null;
        }
    }

    /**
     * Orders by part number only, so parts of different files with the same number compare equal.
     */
    public int compareTo(NodeFileDownloadPart part) {
        if (this.partNum < part.partNum) {
            return -1;
        } else if (this.partNum == part.partNum) {
            return 0;
        } else {
            return 1;
        }
    }
    @Override
    public long getBytes(){
        return 0;
    }
}
