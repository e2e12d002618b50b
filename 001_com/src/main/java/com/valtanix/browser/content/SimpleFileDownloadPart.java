/*
 * In-memory FileDownloadPart whose owning file id is fixed at construction. The message id, byte
 * count and part number are set afterwards or copied from another part. Parts sort by part number.
 */
package com.valtanix.browser.content;

import com.valtanix.nntp.model.ArticleBody;

public class SimpleFileDownloadPart implements Comparable<SimpleFileDownloadPart>, FileDownloadPart{
    // Private Fields
    private String messageId;
    private long bytes;
    private long partNum;

    private ArticleBody articleBody;

    /**
     * Final, so a part can't be moved to another file; the copy constructor sets it from the new
     * parent.
     */
    private final long fileId;

    public SimpleFileDownloadPart(long parentFileId) {
        this.fileId = parentFileId;
    }

    public Long getFileDownloadFileId() {
        return fileId;
    }

    public long getPartNum() {
        return partNum;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setArticleBody(ArticleBody articleBody) {
        this.articleBody = articleBody;
    }

    public ArticleBody getArticleBody() {
        return articleBody;
    }

    /**
     * Clears the reference after deleting, so a repeat call does nothing.
     */
    public void deleteArticleBody() {
        if (articleBody != null) {
            articleBody.delete();
            articleBody = null;
        }
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setPartNum(long partNum) {
        this.partNum = partNum;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int compareTo(SimpleFileDownloadPart part) {
        if (this.partNum < part.partNum) {
            return -1;
        } else if (this.partNum == part.partNum) {
            return 0;
        } else {
            return 1;
        }
    }

    public SimpleFileDownloadPart(long parentFileId, FileDownloadPart part) {
        fileId = parentFileId;
        messageId = part.getMessageId();
        bytes = part.getBytes();
        partNum = part.getPartNum();
        // The same ArticleBody object is shared with the source part. deleteArticleBody on either
        // one deletes it for both, though only the caller's reference is cleared.
        articleBody = part.getArticleBody();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SimpleFileDownloadPart");
        sb.append("{messageId='").append(messageId).append('\'');
        sb.append(", bytes=").append(bytes);
        sb.append(", partNum=").append(partNum);
        sb.append(", fileId=").append(fileId);
        sb.append('}');
        return sb.toString();
    }
}
