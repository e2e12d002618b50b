/*
 * Email action that forwards a node: there is no recipient, and the subject gets a "FWD: " prefix.
 */
package com.valtanix.browser.desktop.email;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QPixmap;

public class ForwardViaEmailAction extends EmailCompositionAction {

    private static final QPixmap FORWARD_VIA_EMAIL_PIXMAP = new QPixmap("classpath:icons/modern/forward25.png");

    private static final String SUBJECT_PREFIX = "FWD: ";

    public ForwardViaEmailAction(QObject parent) {
        super(parent);
        
        setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "forwardViaEmailActionText"));
        setIcon(FORWARD_VIA_EMAIL_PIXMAP);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected String getRecipient() {
        // No recipient, so the mailto URL carries an empty address.
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected String getSubject() {
        // With no node, the parent returns null and string concatenation gives "FWD: null".
        return SUBJECT_PREFIX + super.getSubject();
    }

}
