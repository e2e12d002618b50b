/*
 * Base for the mailto URL encoders. The factory returns the Mac OS X encoder when SystemUtils
 * reports that platform, and the default encoder otherwise. escape supplies the percent-encoding
 * used by the default encoder.
 */
package com.valtanix.browser.desktop.email;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class MailtoUrlEncoder {

    public abstract String encodeMailtoUrl(EmailData emailData);

    public static MailtoUrlEncoder getPlatformSpecificEncoder() {
        return SystemUtils.IS_OS_MAC_OSX ? new MacOSXMailtoUrlEncoder() : new DefaultMailtoUrlEncoder();
    }

    /**
     * Percent-encodes every character that is not a letter or digit.
     */
    protected String escape(String text) {
        StringBuilder result = new StringBuilder();

        if (text != null) {
            // Walks by code point, so a surrogate pair is handled as one character.
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                i += Character.charCount(codePoint);

                // Letters and digits are judged by Unicode, so a non-ASCII letter such as é passes
                // through raw. Only other non-ASCII code points are UTF-8 encoded, e.g. € becomes
                // %e2%82%ac.
                if (Character.isLetterOrDigit(codePoint)) {
                    result.appendCodePoint(codePoint);
                } else if (codePoint > 0x7F) {
                    for (byte b : new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8)) {
                        // Masking with 0xFF removes byte sign extension; leftPad keeps two
                        // lowercase hex digits.
                        result.append('%').append(StringUtils.leftPad(Integer.toHexString(b & 0xFF), 2, '0'));
                    }
                } else {
                    // ASCII punctuation and controls become one escape each, e.g. space gives %20
                    // and newline gives %0a.
                    result.append('%')
                        .append(StringUtils.leftPad(Integer.toHexString(codePoint), 2, '0'));
                }
            }
        }

        return result.toString();
    }

}
