/*
 * Declares a subject-line parser. parseSubject takes a subject string. The other methods report
 * the binary, reply and multifile flags, the part and file numbers with their totals, the file
 * name pieces and description text, and hash identifiers derived from a BinaryFile or BinaryPart.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.binary.BinaryFile;
import com.valtanix.browser.content.binary.BinaryPart;

/**
 * Parses a message subject string and exposes the parts found in it.
 */
public interface SubjectParser {
    void parseSubject(String subject);

    boolean isBinary();

    boolean isReply();

    boolean isMultifile();

    public String getPreMultifileText();

    public String getPreMultipartText();

    public int getPartNumber();

    public int getTotalParts();

    public int getFileNumber();

    public int getTotalFiles();

    public String getFullFileName();

    public String getPreFileNameText();

    public String getFileName();

    public String getFileExtension();

    public String getSubject();

    public String getContentDescription();

    public Long getContentIdentifierHash(BinaryFile binaryFile);

    public Long getFileIdentifierHash(BinaryPart binaryPart);

}
