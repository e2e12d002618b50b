package com.valtanix.browser.desktop.email;

import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QDesktopServices;

import java.text.Format;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Base for actions that open the desktop mail client with a mailto URL built from the node and the
 * body text.
 */
public abstract class EmailCompositionAction extends QAction {

    private final Format dateFormat = FastDateFormat.getDateTimeInstance(
        FastDateFormat.SHORT, FastDateFormat.SHORT);

    /**
     * The encoder is chosen once for each action instance.
     */
    private final MailtoUrlEncoder urlEncoder = MailtoUrlEncoder.getPlatformSpecificEncoder();

    /** The <code>Node</code> that this action operates on. */
    protected Node node;

    /** The text of the node to include in the body of the email. */
    protected String body;
    
    /**
     * @see QAction#QAction(QObject)
     */
    public EmailCompositionAction(QObject parent) {
        super(parent);

        triggered.connect(this, "launchEmailClient(Boolean)");
    }

    private void launchEmailClient(Boolean checked) {
        EmailData emailData = new EmailData();

        emailData.setRecipient(getRecipient());
        emailData.setSubject(getSubject());
        emailData.setBody(getBody());
        emailData.setOriginalAuthor(getOriginalAuthor());
        
        // A missing date becomes the localized "unknown". The encoders add the quoted body only
        // when the date string is not blank, so this keeps the quote.
        if (getOriginalPostDate() != null) {
            emailData.setOriginalPostDateString(dateFormat.format(getOriginalPostDate()));
        } else {
            emailData.setOriginalPostDateString(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "unknown"));
        }
        
        // Hands the URL to whatever handler the desktop has registered for mailto.
        QDesktopServices.openUrl(new QUrl(urlEncoder.encodeMailtoUrl(emailData)));
    }

    /**
     * @param node The node such that reply will be related to this node.
     */
    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * The text of the node to include in the body of the email.
     *
     * @param body body text
     */
    public void setBody(String body) {
        this.body = body;
    }

    protected Node getNode() {
        return node;
    }

    protected abstract String getRecipient();

    /**
     * These getters return null when no node has been set.
     */
    protected String getOriginalAuthor() {
        if (node == null) {
            return null;
        }
        return node.getPoster();
    }

    protected Date getOriginalPostDate() {
        if (node == null) {
            return null;
        }
        return node.getDate();
    }

    protected String getSubject() {
        if (node == null) {
            return null;
        }
        return node.getDisplaySubject();
    }


    /**
     * The text of the node to include in the body of the email.
     *
     * @return body text
     */
    public String getBody() {
        return body;
    }
}
