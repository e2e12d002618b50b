/*
 * Records the files produced for one node, lets callers add more, and checks whether a file is
 * among them.
 */
package com.valtanix.browser.content;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class LastProcessedContent {

    private long nodeId;
    private Set<File> files;
    private ContentType type;

    /**
     * The set is stored as given and may be null; addFiles creates one when needed.
     */
    public LastProcessedContent(long nodeId, Set<File> files) {
        this.nodeId = nodeId;
        this.files = files;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public Set<File> getFiles() {
        return files;
    }

    public void addFiles(File... files) {
        // Created lazily, so adding works even when the constructor received null.
        if (this.files == null) {
            this.files = new HashSet<File>();
        }
        for (File file : files) {
            this.files.add(file);
        }
    }

    public boolean containsFile(File file) {
        // A null or empty set, or a null file, gives false without a lookup.
        if (files != null && !files.isEmpty() && file != null) {
            return files.contains(file);
        }
        return false;
    }

}
