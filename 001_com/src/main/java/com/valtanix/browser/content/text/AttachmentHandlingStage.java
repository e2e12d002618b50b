/*
 * Pipeline stage that pulls uuencoded or yEnc attachments out of a plain-text message body. For
 * each Message it resolves a download directory from subject and newsgroup. MIME messages go whole
 * to MimeHandler. Other messages are split into CRLF lines and scanned as a small state machine: a
 * start line opens an attachment, following lines are buffered, and an end line hands the buffer
 * to FileDecoder. Decoded output and untouched lines are rebuilt into a new body, which replaces
 * the message's body and attachment list only when at least one start line was seen.
 */
package com.valtanix.browser.content.text;

import com.valtanix.browser.codec.MimeHandler;
import com.valtanix.browser.configuration.DownloadDirectory;
import com.valtanix.browser.content.binary.FileDecoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.pipeline.Stage;
import org.apache.commons.pipeline.StageException;
import org.apache.commons.pipeline.stage.BaseStage;
import org.apache.log4j.Logger;

public class AttachmentHandlingStage extends BaseStage implements Stage {

    /**
     * Both alternatives are anchored at the start of a single line: a uuencode header of 'begin'
     * plus three octal digits, or a yEnc header up to its last ' name='. Whatever follows the
     * match is the file name, so 'begin 644 pics/cat.jpg' leaves 'pics/cat.jpg'.
     */
    static final Pattern namePattern = Pattern.compile("^begin [0-7][0-7][0-7] |^=ybegin .* name=");
    /**
     * Any line starting with 'end' or '=yend ' closes the current attachment; this pattern is only
     * tested while an attachment is open.
     */
    static final Pattern endPattern = Pattern.compile("^end|^=yend ");
    private static final Logger log = Logger.getLogger(AttachmentHandlingStage.class);

    private ByteBuffer binaryDataBuffer;
    private final int DEFAULT_LINE_SIZE = 80;
    private DownloadDirectory downloadDir;
    private File targetFile;

    public AttachmentHandlingStage(DownloadDirectory downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void process(Object object) throws StageException {
        Message message = (Message) object;
        String filePath = downloadDir.buildDirectoryPathForSubjectAndNewsgroup(message.getSubject(), message.getNewsgroupName());
        MimeHandler mimeHandler = new MimeHandler(filePath);

        boolean isMimeMessage = MimeHandler.testForMime(message);
        if (log.isDebugEnabled()) log.debug("MIME test value: " + isMimeMessage);

        if (isMimeMessage) {
            mimeHandler.processMessage(message);
        } else {
            // Splitting on the whole CRLF separator while keeping empty tokens retains blank
            // lines, so the rebuilt body keeps its paragraph breaks once each line gets its CRLF
            // back.
            List<String> bodyLines = Arrays.asList(StringUtils.splitByWholeSeparatorPreserveAllTokens(message.getBody(), "\r\n"));
            StringBuilder bodyOutput = new StringBuilder();
            List<MessageAttachment> listOfAttachments = new ArrayList();
            boolean foundAttachment = false;
            boolean isUuencoded = false;
            boolean isyEncoded = false;

            boolean inAttachment = false;
            List<String> attachmentLines = null;
            String attachmentName = null;

            for (String line : bodyLines) {
                if (inAttachment) {
                    if (attachmentEndLine(line)) {
                        if (log.isDebugEnabled()) log.debug("attachment end line: " + line);
                        FileDecoder decoder = new FileDecoder(null, filePath, null, null);

                        try {
                            // On a decoding failure the attachment is not listed and its original
                            // lines are kept in the body.
                            bodyOutput.append(decoder.decodeAttachment(attachmentName, attachmentLines));

                            MessageAttachment messageAttachment = new MessageAttachment();
                            messageAttachment.setName(attachmentName);
                            // The recorded location is the directory path string and the name
                            // joined with no separator added.
                            messageAttachment.setAttachmentFileLocation(filePath + attachmentName);
                            listOfAttachments.add(messageAttachment);
                        } catch (Exception e) {
                            log.error("Could not decode attachment: " + attachmentName, e);
                            for (String attachmentLine : attachmentLines) {
                                bodyOutput.append(attachmentLine).append("\r\n");
                            }
                            bodyOutput.append(line).append("\r\n");
                        }

                        // Resetting the state lets a later start line in the same body open a new
                        // attachment.
                        inAttachment = false;
                        isUuencoded = false;
                        isyEncoded = false;
                    } else {
                        attachmentLines.add(line);
                    }
                } else if (attachmentStartLine(line)) {
                    inAttachment = true;
                    foundAttachment = true;
                    attachmentLines = new ArrayList();
                    attachmentLines.add(line);

                    Matcher startMatcher = namePattern.matcher(line);

                    if (startMatcher.find()) {
                        // find() succeeds here because attachmentStartLine just matched the same
                        // pattern; stripping the header leaves the name, which fileNameOf reduces
                        // to its last path element.
                        attachmentName = fileNameOf(startMatcher.replaceAll(""));
                    }
                } else {
                    if (line != null) {
                        bodyOutput.append(line).append("\r\n");
                    }
                }
            }

            // With no start line at all, the message is left exactly as received.
            if (foundAttachment) {
                if (bodyOutput.toString() != null) message.setBody(bodyOutput.toString());
                message.setAttachments(listOfAttachments);
            }
        }
    }

    /**
     * Keeps only the text after the last '/' or '\', so 'a/b\c.txt' gives 'c.txt'; a bare '.' or
     * '..' becomes '_' or '__' so the name cannot point at the current or parent directory.
     */
    private static String fileNameOf(String name) {
        String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (baseName.equals(".") || baseName.equals("..")) baseName = baseName.replace('.', '_');
        return baseName;
    }

    protected boolean attachmentStartLine(String text) {
        Matcher startMatcher = namePattern.matcher(text);

        if (startMatcher.find()) {
            log.debug("Message found a start line: " + text);
            return true;
        } else return false;
    }

    protected boolean attachmentEndLine(String text) {
        Matcher endMatcher = endPattern.matcher(text);

        if (endMatcher.find()) {
            log.debug("Message found a end line: " + text);
            return true;
        } else return false;
    }
}
