/*
 * Read-only view of a result: its file, content type and association id.
 */
package com.valtanix.browser.content;

import java.io.File;

public interface ProcessedContent {

    File getFile();

    ContentType getType();

    Long getAssociationId();
}
