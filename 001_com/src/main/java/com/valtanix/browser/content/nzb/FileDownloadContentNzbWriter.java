package com.valtanix.browser.content.nzb;

import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.FileDownloadPart;

/**
 * Writes a FileDownloadContent as an NZB that NzbParser reads back to the same file names and
 * message ids. Files carry no date or subject, so the date is the time of writing (Unix seconds)
 * and the subject is "\"name\" yEnc (1/expectedParts)". Characters outside ASCII are written as
 * character references, so the text survives String.getBytes() in any default charset.
 */
public class FileDownloadContentNzbWriter {

    private FileDownloadContentNzbWriter() {
    }

    public static String toNzb(FileDownloadContent content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<!DOCTYPE nzb PUBLIC \"-//newzBin//DTD NZB 1.1//EN\" \"http://www.newzbin.com/DTD/nzb/nzb-1.1.dtd\">\n");
        sb.append("<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n");
        if (content.getName() != null) {
            sb.append("  <head>\n");
            sb.append("    <meta type=\"title\">").append(escape(content.getName())).append("</meta>\n");
            sb.append("  </head>\n");
        }
        long date = System.currentTimeMillis() / 1000L;
        for (FileDownloadFile file : content.getFiles()) {
            String poster = file.getAuthor() == null ? "Unspecified" : file.getAuthor();
            String subject = "\"" + file.getName() + "\" yEnc (1/" + file.getExpectedParts() + ")";
            sb.append("  <file poster=\"").append(escape(poster)).append("\" date=\"").append(date)
                    .append("\" subject=\"").append(escape(subject)).append("\">\n");
            sb.append("    <groups>\n");
            if (content.getNewsgroupName() != null) {
                sb.append("      <group>").append(escape(content.getNewsgroupName())).append("</group>\n");
            }
            sb.append("    </groups>\n");
            sb.append("    <segments>\n");
            for (FileDownloadPart part : file.getParts()) {
                sb.append("      <segment bytes=\"").append(part.getBytes()).append("\" number=\"")
                        .append(part.getPartNum()).append("\">").append(escape(stripBrackets(part.getMessageId())))
                        .append("</segment>\n");
            }
            sb.append("    </segments>\n");
            sb.append("  </file>\n");
        }
        sb.append("</nzb>\n");
        return sb.toString();
    }

    /**
     * Message ids are kept with their angle brackets; NZB segments hold them without.
     */
    private static String stripBrackets(String messageId) {
        String id = messageId.trim();
        if (id.startsWith("<") && id.endsWith(">") && id.length() >= 2) {
            id = id.substring(1, id.length() - 1);
        }
        return id;
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                if (c > 0x7e) {
                    sb.append("&#").append(c).append(';');
                } else if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                    // not allowed in XML 1.0, even as a reference
                } else {
                    sb.append((char) c);
                }
            }
        }
        return sb.toString();
    }
}
