/*
 * Receives binary parts one at a time, each with the parser that read its subject, then one call
 * once all parts are done.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.binary.BinaryPart;

public interface BinaryPartProcessor {

    public void processBinaryPart(BinaryPart binaryPart, SubjectParser subjectParser);

    public void finishedProcessingBinaryParts();
}
