/*
 * Holds one posted article that forms part of a binary file: its message id, group, sender, date,
 * byte size, part number and, while it is kept in memory, its article body. Parts can be built
 * from an Article, copied, ordered by part number, and compared by value over their descriptive
 * fields.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.browser.content.FileDownloadPart;
import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.ArticleBody;

import java.util.Date;

public class BinaryPart implements Comparable<BinaryPart>, Cloneable, FileDownloadPart {

  private String messageId;

  private Long binaryFileId;
  private String newsgroupName;
  private String from;
  /**
   * Position of this part within its file; the Article constructor does not set it, so it stays 0
   * until setPartNum is called.
   */
  private long partNum;
  private Date postedDate;
  private long bytes;
  /**
   * Transient, so Java serialization skips the body and only the metadata fields are written.
   */
  private transient ArticleBody articleBody;
  private boolean anonymous = false;

  public BinaryPart() {
  }

  /**
   * Copies the metadata and the body reference from the article; binaryFileId and partNum are left
   * unset.
   */
  public BinaryPart(Article article) {
    this.from = article.getFrom();
    setPostedDate(article.getPostedDate());
    setNewsgroupName(article.getGroupName());
    setMessageId(article.getMessageId());
    setBytes(article.getBytes());
    this.setArticleBody(article.getBody());
  }

  /**
   * Copies each field, but the ArticleBody reference is shared rather than duplicated, so
   * deleteArticleBody on either copy calls delete on the same body object. The anonymous flag
   * starts false.
   */
  public BinaryPart(BinaryPart part) {
    this.messageId = (null == part.messageId) ? null : new String(part.messageId);
    this.binaryFileId = (null == part.binaryFileId) ? null : new Long(part.binaryFileId.longValue());
    this.newsgroupName = (null == part.newsgroupName) ? null : new String(part.newsgroupName);
    this.from = (null == part.from) ? null : new String(part.from);
    this.partNum = part.partNum;
    this.postedDate = (null == part.postedDate) ? null : new Date(part.postedDate.getTime());
    this.bytes = part.bytes;
    this.articleBody = (null == part.articleBody) ? null : part.articleBody;
  }


  public boolean isAnonymous() {
    return anonymous;
  }

  /**
   * Unlike BinaryFile, marking a part anonymous only sets the flag and assigns no id.
   */
  public synchronized void setAnonymous() {
    if (!anonymous) anonymous = true;
  }

  public String getMessageId() {
    return messageId;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public String getNewsgroupName() {
    return newsgroupName;
  }

  public void setNewsgroupName(String newsgroupName) {
    this.newsgroupName = newsgroupName;
  }

  public long getPartNum() {
    return partNum;
  }

  public void setPartNum(long partNum) {
    this.partNum = partNum;
  }

  public Date getPostedDate() {
    return postedDate;
  }

  public void setPostedDate(Date postedDate) {
    this.postedDate = postedDate;
  }

  /**
   * Returns binaryFileId, the id of the owning file, which is set through setBinaryFileId.
   */
  public Long getFileDownloadFileId() {
    return binaryFileId;
  }

  public void setBinaryFileId(Long binaryFileId) {
    this.binaryFileId = binaryFileId;
  }

  public ArticleBody getArticleBody() {
    return articleBody;
  }

  public void setArticleBody(ArticleBody articleBody) {
    this.articleBody = articleBody;
  }
  
  public void setArticleBody(Article article){
	  this.articleBody = article.getBody();
  }

  /**
   * Calls delete on the body and then drops the reference, so a second call does nothing.
   */
  public void deleteArticleBody() {
    if (null != articleBody) {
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

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  /**
   * Orders parts by ascending part number; for example, part 3 compared with part 5 gives -2.
   */
  public int compareTo(BinaryPart binaryPart) {
    return (int) (partNum - binaryPart.partNum);
  }

  protected Object clone() throws CloneNotSupportedException {
    return new BinaryPart(this);
  }

  /**
   * Value equality over message id, owning file id, group, sender, part number, size and anonymous
   * flag. postedDate and the article body are ignored, and hashCode uses the same fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (null == o || getClass() != o.getClass()) return false;

    BinaryPart that = (BinaryPart) o;

    if (anonymous != that.anonymous) return false;
    if (bytes != that.bytes) return false;
    if (partNum != that.partNum) return false;
    if (binaryFileId != null ? !binaryFileId.equals(that.binaryFileId) : that.binaryFileId != null) return false;
    if (from != null ? !from.equals(that.from) : that.from != null) return false;
    if (messageId != null ? !messageId.equals(that.messageId) : that.messageId != null) return false;
    if (newsgroupName != null ? !newsgroupName.equals(that.newsgroupName) : that.newsgroupName != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = (messageId != null ? messageId.hashCode() : 0);
    result = 31 * result + (binaryFileId != null ? binaryFileId.hashCode() : 0);
    result = 31 * result + (newsgroupName != null ? newsgroupName.hashCode() : 0);
    result = 31 * result + (from != null ? from.hashCode() : 0);
    result = 31 * result + (int) (partNum ^ (partNum >>> 32));
    result = 31 * result + (int) (bytes ^ (bytes >>> 32));
    result = 31 * result + (anonymous ? 1 : 0);
    return result;
  }

}
