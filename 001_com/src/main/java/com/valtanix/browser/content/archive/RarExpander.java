/*
 * Contract for expanding RAR archives: check a file with canExpand, then call expand on it to get
 * the results.
 */
package com.valtanix.browser.content.archive;

import java.io.File;

public interface RarExpander {
    boolean canExpand(File archiveMainFile);

    RarExpansionResults expand(File rarFile) throws Exception;

    RarExpansionResults expand(File rarFile, boolean buildName) throws Exception;
}
