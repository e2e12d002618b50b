/*
 * Plain holder for the values an email action passes to a MailtoUrlEncoder: recipient, subject,
 * body, the original author and a preformatted post date. Fields start null and are not validated.
 */
package com.valtanix.browser.desktop.email;

public class EmailData {

    /**
     * A null recipient is written as an empty address, because escape returns an empty string for
     * null.
     */
    private String recipient;

    private String subject;

    private String body;

    private String originalAuthor;

    /**
     * Already a display string; the encoders write the attribution and quoted body only when it is
     * not blank.
     */
    private String originalPostDateString;

    public String getOriginalAuthor() {
        return originalAuthor;
    }

    public void setOriginalAuthor(String originalAuthor) {
        this.originalAuthor = originalAuthor;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOriginalPostDateString() {
        return originalPostDateString;
    }

    public void setOriginalPostDateString(String originalPostDateString) {
        this.originalPostDateString = originalPostDateString;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;  
    }

}
