/*
 * Email action that replies to a node. The subject gets an "RE: " prefix, and the recipient comes
 * from a Reply-To header when one is found. getRecipient first reattaches the node through the
 * node DAO and stores the result in the shared field. It then reads each HEADERS-type processed
 * content file line by line until a Reply-To line matches. If no header gives a value, the node's
 * poster is used.
 */
package com.valtanix.browser.desktop.email;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QPixmap;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ReplyViaEmailAction extends EmailCompositionAction {

    private static final Logger log = Logger.getLogger(ReplyViaEmailAction.class);

    private static final QPixmap REPLY_VIA_EMAIL_PIXMAP = new QPixmap("classpath:icons/modern/reply16.png");

    private static final String SUBJECT_PREFIX = "RE: ";

    public ReplyViaEmailAction(QObject parent) {
        super(parent);
        
        setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "replyViaEmailActionText"));
        setIcon(REPLY_VIA_EMAIL_PIXMAP);
    }

    /**
     * Case-insensitive, with optional leading whitespace; group 1 is the rest of the line as
     * written, so "Name <addr>" passes through unparsed.
     */
    private static Pattern replyToPattern = Pattern.compile("^\\s*reply-to:\\s*(.*)$", Pattern.CASE_INSENSITIVE);

    /**
     * Uses the Reply-To header of the node if present, otherwise the poster.
     */
    @Override
    protected String getRecipient() {
        String recipient = null;

        // Reattach the node before reading its contents.
        node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);

        if (node.getProcessedContents() != null && !node.getProcessedContents().isEmpty()) {
            for (ProcessedContent processedContent : node.getProcessedContents()) {
                if (processedContent.getType() == ContentType.HEADERS) {
                    try {
                        File contentFile = processedContent.getFile();
                        
                        // InputStreamReader without a charset decodes with the platform default.
                        BufferedReader in = new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(contentFile))));

                        String headerLine;

                        while ((headerLine = in.readLine()) != null) {
                            Matcher matcher = replyToPattern.matcher(headerLine);

                            if (matcher.matches()) {
                                recipient = matcher.group(1);
                                // The first Reply-To line wins; later ones are ignored.
                                break;
                            }
                        }
                        
                        in.close();
                    } catch (IOException ioex) {
                        // A read failure is logged at info, and the loop moves on to the next
                        // headers content.
                        log.info(String.format("Failed to find header %s for node %s", processedContent.getFile(), node));
                    }

                    // Stops at the first headers content that yields a recipient.
                    if (recipient != null) {
                        break;
                    }
                }
            }
        }

        // Falls back to the poster of the reattached node.
        return recipient != null ? recipient : getNode().getPoster();
    }

    /**
     * @inheritDoc
     */
    @Override
    protected String getSubject() {
        // With no node, this gives "RE: null".
        return SUBJECT_PREFIX + super.getSubject();
    }

}
