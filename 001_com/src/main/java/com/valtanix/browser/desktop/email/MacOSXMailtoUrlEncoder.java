package com.valtanix.browser.desktop.email;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

import org.apache.commons.lang.StringUtils;

/**
 * Same layout as the default encoder, but recipient, subject and body are appended unescaped, save
 * the characters that delimit a mailto URL (%, &, ?, #); null values become empty.
 */
public class MacOSXMailtoUrlEncoder extends MailtoUrlEncoder {

    private static final int MAX_MAILTO_URL_LENGTH = 1000;

    /**
     * @inheritDoc
     */
    @Override
    public String encodeMailtoUrl(EmailData emailData) {
        StringBuilder url = new StringBuilder("mailto:");
        url.append(escapeDelimiters(emailData.getRecipient()));
        url.append("?subject=");
        url.append(escapeDelimiters(emailData.getSubject()));
        
        // Body text is added only when a post date string is also present. Otherwise "&body=" is
        // left empty.
        if (StringUtils.isNotBlank(emailData.getBody())) {
            url.append("&body=");

            // Attribute the quoted text to the original post.
            if (StringUtils.isNotBlank(emailData.getOriginalPostDateString())) {
                url.append("\n\n");
                url.append(escapeDelimiters(DisplayMessageService.getString(
                    DisplayMessageService.Bundle.CONTENT,
                    "emailResponseTitle", StringUtils.defaultString(emailData.getOriginalPostDateString()),
                    StringUtils.defaultString(emailData.getOriginalAuthor()))));
                url.append("\n\n");
                url.append("> ").append(escapeDelimiters(emailData.getBody().trim().replaceAll("\n", "\n> ")));
            }
        }

        String mailtoUrl;

        // Keeps at most the first 997 characters and appends "...", giving at most 1000 in all. The cut
        // is moved back so that no %xx escape is split.
        if (url.length() >= MAX_MAILTO_URL_LENGTH) {
            mailtoUrl = url.substring(0, DefaultMailtoUrlEncoder.wholeEscapeCut(url, MAX_MAILTO_URL_LENGTH - 3)) + "...";
        } else {
            mailtoUrl = url.toString();
        }

        return mailtoUrl;
    }

    private static String escapeDelimiters(String text) {
        return StringUtils.defaultString(text).replace("%", "%25").replace("&", "%26").replace("?", "%3f")
            .replace("#", "%23");
    }

}
