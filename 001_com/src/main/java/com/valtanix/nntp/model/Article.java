/*
 * Holds one news article's headers, counters and body, filled from an overview line by
 * OverviewFormat or built for posting. toPostingString turns the headers and the ArticleBody into
 * the text sent to a server: CRLF-ended header lines, a blank line, the body, then a lone dot
 * line. deleteArticleBody removes the body's storage before dropping the reference, so the article
 * no longer owns it.
 */
package com.valtanix.nntp.model;

import java.util.Date;

public class Article {

    private String subject;
    private String from;
    private String messageId;
    private ArticleBody body;
    private int bytes;
    private int lines;
    /**
     * Parsed form of dateString; it stays null when the date could not be parsed.
     */
    private Date postedDate;
    private String dateString;
    private String references;
    private String groupName;
	/**
	 * Article number as text, taken from column 0 of an overview line.
	 */
	private String articleNumber;

    public String getReferences() {
        return references;
    }

    public void setReferences(String references) {
        this.references = references;
    }

    public Article(){
    }

    public Article(String messageId){
        this(messageId, null);
    }

    public Article(String messageId, ArticleBody body){
        this.messageId = messageId;
        this.body = body;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public int getBytes() {
        return bytes;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public Date getPostedDate() {
        return this.postedDate;
    }

    public void setPostedDate(Date postedDate) {
        this.postedDate = postedDate;
    } 

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }  

    public String getDateString() {
        return dateString;
    }   

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ArticleBody getBody() {
        return body;
    }

    public void setBody(ArticleBody body) {
        this.body = body;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();

        // Enum constants print by their name here, so the result reads like "MESSAGEID: <id>;
        // articleNumber : 42; SUBJECT: Hi" followed by a newline.
        builder.append(OverviewField.MESSAGEID+": "+messageId+"; ");
		builder.append("articleNumber : "+articleNumber+"; ");
        builder.append(OverviewField.SUBJECT+": "+subject+"\n");
        return builder.toString();
    }

    
    public String toPostingString() {
        StringBuilder builder = new StringBuilder();

        // Header names come from getPrintName, so FROM prints as "From" and NEWSGROUPS as
        // "Newsgroups", and groupName fills the Newsgroups header.
        builder.append(OverviewField.FROM.getPrintName() + ": " + from + "\r\n");
        builder.append(OverviewField.NEWSGROUPS.getPrintName() + ": " + groupName + "\r\n");
        builder.append(OverviewField.SUBJECT.getPrintName() + ": " + subject+ "\r\n");
        // References is left out entirely when null, as for a new thread; an empty string still
        // writes the header.
        if (references != null) builder.append(OverviewField.REFERENCES.getPrintName() + ": " + references+ "\r\n");
        builder.append("User-Agent:  Mimo Usenet Browser - http://www.newsreader.example/post" + "\r\n");
        // The empty Organization header ends with a blank line, which separates the headers from
        // the body.
        builder.append(OverviewField.ORGANIZATION.getPrintName() + ": " + "" + "\r\n\r\n");
        // The body must be set here; the lone dot line that follows marks the end of the posting.
        builder.append(body.toString() + "\r\n");
        builder.append(".\r\n");
        return builder.toString();
    }    

    /**
     * Requires a body: its storage is deleted first, then the reference is cleared.
     */
    public void deleteArticleBody() {
        this.body.delete();
        this.body = null;
    }

	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public String getArticleNumber() {
		return articleNumber;
	}

}
