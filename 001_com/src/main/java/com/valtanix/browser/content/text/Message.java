/*
 * Mutable record of one Usenet message: identity, newsgroup, subject, author parts, dates, sizes,
 * threading references, body, headers and attachments, exposed through plain getters and setters
 * for pipeline stages and MessageField. Three constructors fill it from different sources: loose
 * values; an NNTP Article, parsing the From line into name and email and References into a parent,
 * then bounding string lengths; or a Node plus the processed file whose text becomes the body.
 * Only the Article path starts with an empty attachment list; the others leave it null until set.
 */
package com.valtanix.browser.content.text;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.content.UsenetContent;
import com.valtanix.browser.task.TaskService;
import com.valtanix.nntp.model.Article;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class Message implements UsenetContent {

    private TaskService taskService;
    private String author;
    private String messageId;
    private ContentType type = ContentType.MESSAGE;
    private String newsgroupName;
    private String subject;
    private Date postedDate;
    private String body;
    private int junkScore;
    private String authorName;
    private String authorEmail;
    private long bytes;
    private int lines;
    private boolean hasBeenRead;
    private boolean parentAvailable;
    private List<String> references;
    private String parentReference;
    private long contentAgeMinutes;
    private List<MessageAttachment> attachments;
    private Map<String, String> headers;
    private int attachmentCount;

    public Message() {
    }

    public Message(String author, String messageId, String newsgroupName, String subject, Date date, String body, long bytes, boolean hasBeenRead) {
        super();
        this.author = author;
        this.messageId = messageId;
        this.newsgroupName = newsgroupName;
        this.subject = subject;
        this.postedDate = date;
        this.body = body;
        this.bytes = bytes;
        this.hasBeenRead = hasBeenRead;
    }

    static final Pattern addressPattern = Pattern.compile("[^\"@< ]*@[^\"> ]*");
    static final Pattern namePattern = Pattern.compile(".*(?= .*@)");

    public Message(Article art) {
        super();
        this.attachments = new ArrayList();
        this.messageId = art.getMessageId();
        this.subject = art.getSubject();
        this.bytes = art.getBytes();
        this.lines = art.getLines();
        this.author = art.getFrom();
        // Values over 255 characters are cut to their first 254.
        if (this.author != null && this.author.length() > 255)
            this.author = this.author.substring(0, 254);
        this.postedDate = art.getPostedDate();

        if (art.getFrom() != null) {
            Matcher emailMatcher = addressPattern.matcher(art.getFrom());
            if (emailMatcher.find()) this.setAuthorEmail(emailMatcher.group());

            Matcher nameMatcher = namePattern.matcher(art.getFrom());
            if (nameMatcher.find()) this.setAuthorName(nameMatcher.group());
        }

        // When neither part matched, the whole From value stands in as the name; it may still be
        // null and then becomes empty below.
        if (this.getAuthorEmail() == null && this.getAuthorName() == null)
            this.setAuthorName(art.getFrom());

        // References are split on whitespace and the last token becomes the parent, so '<a@x>
        // <b@y>' gives parent '<b@y>'.
        if (StringUtils.isNotBlank(art.getReferences())) {
            this.references = new ArrayList();
            StringTokenizer tokenizer = new StringTokenizer(art.getReferences());

            while (tokenizer.hasMoreElements()) references.add(tokenizer.nextToken());

            if (references.size() > 0) this.parentReference = references.get(references.size() - 1);
        }

        // After this every Article-built message has a non-null name, subject and email; longer
        // values are cut to 126, 254 and 126 characters.
        if (authorName == null) authorName = "";
        if (subject == null) subject = "";
        if (authorEmail == null) authorEmail = "";

        if (authorName.length() > 127) authorName = authorName.substring(0, 126);
        if (subject.length() > 255) subject = subject.substring(0, 254);
        if (authorEmail.length() > 127) authorEmail = authorEmail.substring(0, 126);
    }

    public Message(Node node, ProcessedContent processedContent) throws IOException {
        // The message id is the first value of the first element's message-id map, so the node
        // needs at least one element holding at least one id.
        this(node.getPoster(), (String) ((Element) node.getElements().iterator().next()).getMessageIds().values().iterator().next(),
                node.getGroupName(), node.getDisplaySubject(), node.getDate(), null, node.getExpectedSize(), node.isHasBeenRead());
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(processedContent.getFile());
        } catch (FileNotFoundException e) {
            // A missing processed file surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException("Can not open source file");
        }

        try {
            // The file is decoded with the platform default charset and read in 8192-char chunks
            // until read returns -1; closing the stream in finally also covers a failed read.
            Reader reader = new BufferedReader(new InputStreamReader(fis, Charset.defaultCharset()));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[8192];
            int read;

            while ((read = reader.read(buffer, 0, buffer.length)) > 0) builder.append(buffer, 0, read);

            this.body = builder.toString();
        } finally {
            fis.close();
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The map itself is stored, so callers that later change it, such as putAll in
     * DownloadArticleStage, change this message's headers.
     */
    public void setHeaders(final Map<String, String> headers) {
        this.headers = headers;
    }

    public void setHeadersFromDAO(final Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Name matching ignores case by scanning every key, so 'subject' finds 'Subject'; among keys
     * differing only in case, the first in the map's iteration order wins, and no map or no match
     * gives null.
     */
    public String getHeader(final String headerName) {
        if (headers != null) {
            for (final String candidateName : headers.keySet()) {
                if (candidateName.equalsIgnoreCase(headerName)) return headers.get(candidateName);
            }
        }

        return null;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getJunkScore() {
        return this.junkScore;
    }

    public void setJunkScore(int junkScore) {
        this.junkScore = junkScore;
    }

    public String getMessageId() {
        return this.messageId;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(Date postedDate) {
        this.postedDate = postedDate;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBodyFromDAO(String body) {
        this.body = body;
    }

    public String getName() {
        return getSubject();
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorEmail() {
        return this.authorEmail;
    }

    public void setAuthorEmail(String senderEmail) {
        this.authorEmail = senderEmail;
    }

    public long getBytes() {
        return this.bytes;
    }

    public long getSizeInBytes() {
        return this.bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public boolean isHasBeenRead() {
        return hasBeenRead;
    }

    public void setHasBeenRead(boolean hasBeenRead) {
        this.hasBeenRead = hasBeenRead;
    }

    public boolean isParentAvailable() {
        return parentAvailable;
    }

    public void setParentAvailable(boolean parentAvailable) {
        this.parentAvailable = parentAvailable;
    }

    public List<String> getReferences() {
        return references;
    }

    public void setReferences(List<String> references) {
        this.references = references;
    }

    public String getParentReference() {
        return parentReference;
    }

    public void setParentReference(String parentReference) {
        this.parentReference = parentReference;
    }

    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Returns null when no list is set, an empty string for an empty list, and otherwise each name
     * followed by '; ', e.g. 'a.jpg; b.jpg; '.
     */
    public String getAttachmentName() {
        if (this.attachments == null) return null;
        else {
            StringBuilder attachmentStringBuilder = new StringBuilder();

            for (MessageAttachment attachment : attachments) attachmentStringBuilder.append(attachment.getName()).append("; ");

            return attachmentStringBuilder.toString();
        }
    }

    public void setTaskService(TaskService taskService) {
        this.taskService = taskService;
    }

    public long getContentAgeMinutes() {
        return contentAgeMinutes;
    }

    /**
     * The age is kept in minutes and read back by getContentAgeMinutes and
     * MessageField.AGE_MINUTES.
     */
    public void setContentAge(long ageMinutes) {
        this.contentAgeMinutes = ageMinutes;
    }

    public int getNumberOfFiles() {
        return attachmentCount;
    }

    /**
     * Stored in attachmentCount and persisted as EXPECTED_FILES; nothing here derives it from the
     * attachment list.
     */
    public void setNumberOfFiles(int numberExpectedFiles) {
        this.attachmentCount = numberExpectedFiles;
    }

    public boolean isComplete() {
        return true;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public String getPrimaryArticleID() {
        return this.messageId;
    }

    /**
     * The body is included in full, so this string grows with the message text; bytes, references,
     * headers and attachments are not part of it.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Message");
        sb.append("{author='").append(author).append('\'');
        sb.append(", messageId='").append(messageId).append('\'');
        sb.append(", type=").append(type);
        sb.append(", newsgroupName='").append(newsgroupName).append('\'');
        sb.append(", subject='").append(subject).append('\'');
        sb.append(", postedDate=").append(postedDate);
        sb.append(", body='").append(body).append('\'');
        sb.append(", authorName='").append(authorName).append('\'');
        sb.append(", authorEmail='").append(authorEmail).append('\'');
        sb.append(", lines=").append(lines);
        sb.append(", hasBeenRead=").append(hasBeenRead);
        sb.append('}');
        return sb.toString();
    }
}
