/*
 * Holder for what one expansion produced: the volume paths opened, the root directory written to,
 * and the names of the extracted files.
 */
package com.valtanix.browser.content.archive;

import java.io.File;
import java.util.List;

public class RarExpansionResults {
    private List<String> volumePathsOpened;
    private File rootExpansionDir;
    private List<String> extractedFileNames;

    /**
     * Keeps the references it is given as they are, so later changes to the passed lists show
     * through the getters.
     */
    public RarExpansionResults(List<String> volumePathsOpened, File rootExpansionDir, List<String> extractedFileNames) {
        this.volumePathsOpened = volumePathsOpened;
        this.rootExpansionDir = rootExpansionDir;
        this.extractedFileNames = extractedFileNames;
    }

    public List<String> getExtractedFileNames() {
        return extractedFileNames;
    }

    public List<String> getVolumePathsOpened() {
        return volumePathsOpened;
    }

    public File getRootExpansionDir() {
        return rootExpansionDir;
    }
}
