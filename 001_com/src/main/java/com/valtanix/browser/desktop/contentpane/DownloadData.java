/*
 * Holds what a content pane needs to download files: either a node id with its persisted elements,
 * or in-memory download content from which one element is built per file. A null
 * getFileDownloadContent marks the persisted case, and DownloadAction checks it to choose its job
 * parameters. NFO availability and text are kept alongside as plain settable values.
 */
package com.valtanix.browser.desktop.contentpane;

import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.SimpleFileDownloadContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadData {

    private boolean nfoFileIsAvailable = false;
    private String nfoFileContents;

    private List<Element> elements;

    private long nodeId;

    // null when the download data refers to persisted elements of a node
    private final FileDownloadContent fileDownloadContent;

    DownloadData(long nodeId, List<Element> elements) {
        this.elements = elements;
        this.nodeId = nodeId;
        fileDownloadContent = null;
    }

    /**
     * Each file of the content becomes one Element, in the order getFiles returns them; nodeId
     * stays 0.
     */
    public DownloadData(SimpleFileDownloadContent fileDownloadContent) {

        this.fileDownloadContent = fileDownloadContent;
        if (elements == null) {
            elements = new ArrayList<Element>();
        }
        for (FileDownloadFile file : fileDownloadContent.getFiles()) {
            Element e = new Element(file);

            elements.add(e);
        }

    }

    public List<Element> getElements() {

        // Returns a read-only view over the live list, not a copy.
        synchronized (elements) {
            return Collections.unmodifiableList(elements);
        }
    }

    public String getNfoFileContents() {
        return nfoFileContents;
    }

    public void setNfoFileContents(String nfoFileContents) {
        this.nfoFileContents = nfoFileContents;
    }

    public boolean isNfoFileIsAvailable() {
        return nfoFileIsAvailable;
    }

    public void setNfoFileIsAvailable(boolean nfoFileIsAvailable) {
        this.nfoFileIsAvailable = nfoFileIsAvailable;
    }

    public long getNodeId() {
        return nodeId;
    }

    public FileDownloadContent getFileDownloadContent() {
        return fileDownloadContent;
    }
}
