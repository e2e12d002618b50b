/*
 * Read-only view of a posted item: its name, size, age, author, newsgroup, file count,
 * completeness, read state, type, body and primary article ID.
 */
package com.valtanix.browser.content;

import java.util.Date;

public interface Content {

    public String getName();

    public long getSizeInBytes();

    public int getJunkScore();

    public Date getPostedDate();

    public long getContentAgeMinutes();

    public String getAuthor();

    public String getNewsgroupName();

    public int getNumberOfFiles();

    public boolean isComplete();

    public ContentType getType();

    boolean isHasBeenRead();

    public String getBody();

    public String getPrimaryArticleID();

}
