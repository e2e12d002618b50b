/*
 * Opens a new mailto draft in the desktop mail client with the stored subject and body
 * percent-encoded. execute encodes both once, then launches by operating system: Windows runs the
 * link through cmd, Mac OS passes it to open with each body line quoted by "> ", and Linux does
 * nothing. Encoding and launch failures are logged, not thrown.
 */
package com.valtanix.browser.desktop.uiaction.platform;

import com.valtanix.browser.desktop.uiaction.base.BaseAction;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Uses local desktop email client to open a new email, from CURRENT USER, with message body.
 *
 */
public class ForwardEmailAction extends BaseAction {

    private static final Logger log = Logger.getLogger(ForwardEmailAction.class);

    protected String targetBody;
    protected String targetSubject;

    public ForwardEmailAction(String targetBody, String targetSubject) {
        this.targetBody = targetBody;
        this.targetSubject = targetSubject;
    }

    public void execute() {
        // The charset comes from the file.encoding system property, so the same text can give
        // different escapes on different machines.
        String defaultCharSet = System.getProperty("file.encoding");
        // If encoding fails part way, the empty starting values remain, so the body can be encoded
        // while the subject stays empty.
        String encodedBody = new String();
        String encodedSubject = new String();
        try {
            encodedBody = URLEncoder.encode(this.targetBody, defaultCharSet);
            // URLEncoder encodes spaces as "+", mailto expects "%20"
            encodedBody = encodedBody.replaceAll("\\+", "%20");
            encodedSubject = URLEncoder.encode(this.targetSubject, defaultCharSet);
            // A literal "+" in the text is already escaped as %2B, so this replace only touches
            // encoded spaces.
            encodedSubject = encodedSubject.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            log.error("Forward email encoding exception.");
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            // Windows
            // TODO Test
            try {
                // The caret escapes the ampersand for cmd, which would otherwise end the command
                // before the body parameter.
                String cmd = "cmd /c start mailto:?subject=" + encodedSubject + "^&body=" + encodedBody;
                Runtime.getRuntime().exec(cmd);
            } catch (IOException e) {
                log.error("Forward email IO exception: " + e.getMessage());
            }
        }
        if (SystemUtils.IS_OS_MAC_OSX) {
            // Mac OS
            try {
                // Each newline starts a quoted line, so "a b\nc" becomes "> a b\n> c" and then
                // "%3E%20a%20b%0A%3E%20c"; on Mac OS this replaces the plain encoded body.
                String quotedBody = "> " + this.targetBody.replaceAll("\\n", "\n> ");
                quotedBody = URLEncoder.encode(quotedBody, defaultCharSet).replaceAll("\\+", "%20");
                Runtime.getRuntime().exec(new String[]{"open", "mailto:?subject=" + encodedSubject + "&body=" + quotedBody});
            } catch (IOException e) {
                log.error("Forward email IO exception: " + e.getMessage());
            }
        }
        if (SystemUtils.IS_OS_LINUX) {
            // Linux
        }
    }
}
