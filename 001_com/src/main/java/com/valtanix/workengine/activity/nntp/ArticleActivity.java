/*
 * Fetches one article by message id with the ARTICLE command and parses the server's line-by-line
 * reply into Results. A lone "." completes the activity as SUCCESS. Lines before the first empty
 * line are headers and go into ARTICLE_HEAD_LINE; a multipart/mixed Content-Type header switches
 * the nested AttachmentProcessor into MIME mode. Each body line goes to the processor first, which
 * keeps MIME lines in ARTICLE_MIME_LINE and begin/end encoded blocks in the ARTICLE_ATTACHMENT
 * map. Only the lines it declines land in ARTICLE_BODY_LINE.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.workengine.activity.ActivityParameters;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.Result;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.SingleResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ArticleActivity extends AbstractNntpActivity {

    private static final Logger log = Logger.getLogger(ArticleActivity.class);
    /**
     * Created once per activity and keeps its state across every line of the reply.
     */
    private AttachmentProcessor attachmentProc;

    protected final String messageId;
    /**
     * True until the blank line that ends the headers; BodyActivity starts it as false.
     */
    protected boolean inHeader = true;

    protected boolean foundMime = false;

    public ArticleActivity(long id, ActivityParameters paramters) {
        super(id, paramters.getJobId(), paramters);

        messageId = paramters.getString(ArticleActivityParameters.MESSAGE_ID);

        attachmentProc = new AttachmentProcessor(messageId);
    }

    public NNTPCommand getNntpCommand() {
        return new NNTPCommand(CommandCode.ARTICLE, messageId);
    }

    public void receiveRawMessage(String line) {

        // Undoes dot-stuffing, so "..x" becomes ".x". Because this branch is tested first, a
        // stuffed ".." line never counts as the terminator.
        if (line.startsWith(DOT_FOLDED)) {
            line = line.substring(1);
        }

        else if (isDotTerminator(line)) {
            log.debug("Received dot terminator");
            complete(ActivityCompletionState.SUCCESS);
            return;
        }

        // Created on the first non-terminator line, so a reply with no content lines completes
        // with results still null.
        if (results == null)
            results = new Results();

        if (inHeader) {

            if (line.equals("")) {
                /*
                 * Headers have ended.
                 */
                inHeader = false;
            } else {

                // All header lines collect in one multi-entry result, which is created when none
                // with multiple entries exists yet.
                Result result = results.getResultForField(ResultField.ARTICLE_HEAD_LINE);
                MultipleResult<String> multipleResult = null;

                if (result != null && result.hasMultipleEntries()) {
                    multipleResult = (MultipleResult<String>) result;
                }

                else {
                    multipleResult = new MultipleResult<String>(ResultField.ARTICLE_HEAD_LINE);
                    results.setResultForField(multipleResult);
                }

                multipleResult.addResult(line);

                // There is more several ways we could do this. This is by far the easier one.
                if (!foundMime && line.contains("Content-Type")) {
                    // MIME mode turns on only for a header line holding both Content-Type and
                    // multipart/mixed, and only once.
                    if (line.contains("multipart/mixed")) {
                        foundMime = true;
                        attachmentProc.setMime(true);
                    }
                }
            }
        }

        else if (!attachmentProc.processLine(line, results)) {

            // Reached only for body lines that the attachment processor did not consume.
            Result result = results.getResultForField(ResultField.ARTICLE_BODY_LINE);

            // The first body line starts the result; later lines are appended to it.
            if (result == null || !result.hasMultipleEntries()) {
                List<String> list = Collections.singletonList(line);
                MultipleResult<String> multipleResult = new MultipleResult<String>(list,
                        ResultField.ARTICLE_BODY_LINE);
                results.setResultForField(multipleResult);
            }

            else {
                ((MultipleResult<String>) results.getResultForField(ResultField.ARTICLE_BODY_LINE)).addResult(line);
            }
        }
    }

    public ActivityType getType() {
        return ActivityType.ARTICLE;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return String.format("BodyActivity(id=%d, Message-ID=%s)", getId(), messageId);
    }

    /**
     * Sets results from outside and completes in one step, bypassing line parsing; complete takes
     * effect only the first time.
     */
    public void setResults(Results results, ActivityCompletionState completionState) {
        this.results = results;
        complete(completionState);
    }

    public static class AttachmentProcessor {

        public static final String MimeIntroString = "This is a multi-part message in MIME format.";
        public static final String MimeIntroString1 = "This is a multipart message in MIME format.";
        public static final String MimeIntroString2 = "--boundary";
        public static final String MimeIntroString3 = "--nextPart";
        public static final String MimeIntroString4 = "--Sig";

        boolean attachmentFound = false;
        boolean startLineFound = false;
        boolean endLineFound = false;
        boolean inAttachment = false;
        /**
         * Matches at the start of a line either "begin", three octal digits and a space, or
         * "=ybegin ... name=". replaceAll removes that prefix and leaves the name: "begin 644
         * a.txt" gives "a.txt", and "=ybegin line=128 size=9 name=b.bin" gives "b.bin".
         */
        private static final Pattern namePattern = Pattern
                .compile("^begin [0-7][0-7][0-7] |^=ybegin .* name=");
        /**
         * Carried over between blocks; it is set from a matching start line, and set to messageId
         * at an end line if it is still null.
         */
        String attachmentName = null;
        private int mutilationFactor = 2;
        private String messageId;
        private boolean hasMime = false;
        private String boundary = null;

        public AttachmentProcessor(String messageId) {
            this.messageId = messageId;
        }

        public void setMime(boolean hasMime) {
            this.hasMime = hasMime;
        }

        public boolean processLine(String line, Results results) {

            // Once MIME mode is on, from the header or from an intro sentence in the body, every
            // line outside an attachment is stored as MIME and reported consumed. None of these
            // lines reaches ARTICLE_BODY_LINE.
            if (!inAttachment && (hasMime || line.contains(MimeIntroString) || line.contains(MimeIntroString1))) {
                if (!hasMime) {
                    this.hasMime = true;
                }
                return processMimeLine(line, results);
            } else {
                return processNormalLine(line, results);
            }
        }

        private boolean processMimeLine(String line, Results results) {

            MultipleResult<String> result = (MultipleResult<String>) results.getResultForField(ResultField.ARTICLE_MIME_LINE);

            if (result == null) {
                result = new MultipleResult<String>(ResultField.ARTICLE_MIME_LINE);
                results.setResultForField(result);
            }

            result.addResult(line);

            return true;
        }

        /**
         * Inside a block, every line, including the closing "end" or "=yend " line, is stored
         * under the current name, and the end line returns the state to outside. Outside a block,
         * only a start line is stored and opens a block; any other line returns false so the
         * caller keeps it as body text.
         */
        private boolean processNormalLine(String line, Results results) {

            boolean processedUsefulData = true;

            if (inAttachment) {

                endLineFound = attachmentEndLine(line);

                if (endLineFound) {

                    if (log.isDebugEnabled())
                        log.debug("attachment end line: " + line);

                    if (attachmentName == null) {
                        attachmentName = messageId;
                    }

                    inAttachment = false;
                    endLineFound = false;
                    startLineFound = false;
                }
                pushLineIntoResults(attachmentName, line, results);
            }

            else {
                startLineFound = attachmentStartLine(line);

                if (startLineFound) {

                    inAttachment = true;
                    attachmentFound = true;

                    Matcher nameMatcher = namePattern.matcher(line);

                    if (nameMatcher.find()) {
                        attachmentName = nameMatcher.replaceAll("");
                    }

                    pushLineIntoResults(attachmentName, line, results);
                } else {
                    processedUsefulData = false;
                }
            }

            return processedUsefulData;
        }

        /**
         * Creates the ARTICLE_ATTACHMENT result on first use, a map from name to lines, then
         * appends the line; blocks that share a name are joined in one list.
         */
        private void pushLineIntoResults(String attachmentName, String line, Results results) {

            SingleResult<HashMap<String, List<String>>> result = null;
            HashMap<String, List<String>> attachmentMap = null;
            List<String> attachmentContent = null;

            Result temp;

            temp = results.getResultForField(ResultField.ARTICLE_ATTACHMENT);

            if (temp == null) {
                result = new SingleResult<HashMap<String, List<String>>>(new HashMap<String, List<String>>(), ResultField.ARTICLE_ATTACHMENT);
                results.setResultForField(result);
            } else {
                result = (SingleResult<HashMap<String, List<String>>>) temp;
            }

            attachmentMap = result.getValue();

            if (!attachmentMap.containsKey(attachmentName)) {
                attachmentContent = new LinkedList<String>();
                attachmentMap.put(attachmentName, attachmentContent);
            } else {
                attachmentContent = attachmentMap.get(attachmentName);
            }

            attachmentContent.add(line);

        }

        /**
         * The ^ anchors in the pattern make find succeed only for a prefix at the start of the
         * line.
         */
        protected boolean attachmentStartLine(String line) {

            boolean isAttachmentStartLine = false; // assume it's not a start line.

            Matcher nameMatcher = namePattern.matcher(line);

            if (nameMatcher.find()) {

                isAttachmentStartLine = true;

                log.debug("Message found a start line: " + line);

            }

            return isAttachmentStartLine;
        }

        protected boolean attachmentEndLine(String firstLine) {

            return (firstLine.startsWith("end") || firstLine.startsWith("=yend "));
        }

    }

}
