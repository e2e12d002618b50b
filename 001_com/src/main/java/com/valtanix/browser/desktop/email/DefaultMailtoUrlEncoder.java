/*
 * Builds a mailto URL with every field passed through the shared percent escape, adds an
 * attributed, quoted body, and caps the result at 1000 characters.
 */
package com.valtanix.browser.desktop.email;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

import org.apache.commons.lang.StringUtils;

public class DefaultMailtoUrlEncoder extends MailtoUrlEncoder {

    private static final int MAX_MAILTO_URL_LENGTH = 1000;

    /**
     * @inheritDoc
     */
    @Override
    public String encodeMailtoUrl(EmailData emailData) {
        StringBuilder url = new StringBuilder("mailto:");
        url.append(escape(emailData.getRecipient()));
        url.append("?subject=");
        url.append(escape(emailData.getSubject()));
        
        if (StringUtils.isNotBlank(emailData.getBody())) {
            // The body text follows only when an original post date string is present; otherwise
            // the URL ends with an empty body parameter.
            url.append("&body=");

            // Attribute the quoted text to the original post.
            if (StringUtils.isNotBlank(emailData.getOriginalPostDateString())) {
                url.append(escape("\n\n"));
                url.append(escape(DisplayMessageService.getString(
                    DisplayMessageService.Bundle.CONTENT,
                    "emailResponseTitle", StringUtils.defaultString(emailData.getOriginalPostDateString()),
                    StringUtils.defaultString(emailData.getOriginalAuthor()))));
                url.append(escape("\n\n"));
                // Every line of the trimmed body is prefixed with "> ", so "a\nb" becomes "> a\n>
                // b" before escaping.
                url.append(escape("> " + emailData.getBody().trim().replaceAll("\n", "\n> ")));
            }
        }

        String mailtoUrl;

        // Keeps at most the first 997 characters and appends "...", giving at most 1000 in all. The cut
        // is moved back so that no %xx escape or multi-byte character is split.
        if (url.length() >= MAX_MAILTO_URL_LENGTH) {
            mailtoUrl = url.substring(0, wholeEscapeCut(url, MAX_MAILTO_URL_LENGTH - 3)) + "...";
        } else {
            mailtoUrl = url.toString();
        }

        return mailtoUrl;
    }

    /**
     * Moves a cut index back to the start of any %xx escape it would split, then past any UTF-8
     * continuation escapes (first hex digit 8 to b). For "%e2%82%ac" with the cut at "%ac", it
     * steps to "%82", then to "%e2", and stops, so the whole character is dropped. The cut must be
     * at least 2 and below length - 1.
     */
    static int wholeEscapeCut(StringBuilder url, int cut) {
        if (url.charAt(cut - 1) == '%') {
            cut -= 1;
        } else if (url.charAt(cut - 2) == '%') {
            cut -= 2;
        }
        while (cut >= 3 && url.charAt(cut) == '%' && "89abAB".indexOf(url.charAt(cut + 1)) >= 0) {
            cut -= 3;
        }
        return cut;
    }

}
