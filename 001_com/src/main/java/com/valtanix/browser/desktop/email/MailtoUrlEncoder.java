package com.valtanix.browser.desktop.email;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class MailtoUrlEncoder {

    public abstract String encodeMailtoUrl(EmailData emailData);

    public static MailtoUrlEncoder getPlatformSpecificEncoder() {
        // Chooses by the running operating system each time it is called.
        return SystemUtils.IS_OS_MAC_OSX ? new MacOSXMailtoUrlEncoder() : new DefaultMailtoUrlEncoder();
    }

    /**
     * Percent-encodes every character that is not a letter or digit.
     */
    protected String escape(String text) {
        StringBuilder result = new StringBuilder();

        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                int codePoint = text.codePointAt(i);

                if (Character.isLetterOrDigit(codePoint)) {
                    result.append((char) codePoint);
                } else {
                    // Hex digits are lowercase, and the padding keeps two digits: a space becomes
                    // %20 and a newline %0a.
                    result.append('%')
                        .append(StringUtils.leftPad(Integer.toHexString(codePoint), 2, '0'));
                }
            }
        }

        return result.toString();
    }

}
