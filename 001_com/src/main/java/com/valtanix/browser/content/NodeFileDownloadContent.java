/*
 * Presents one Node as FileDownloadContent, reading name, group, type and files from it. Before
 * touching lazy data it reattaches the node through the DAO's reconnect and keeps the returned
 * instance, while processed contents are written through a freshly loaded copy.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.CoreServicesProviderImpl;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NodeFileDownloadContent implements FileDownloadContent {
    private Node node;
    private List<FileDownloadFile> elements;


    /**
     * Keeps the instance returned by reconnect, not the one passed in.
     */
    public NodeFileDownloadContent(Node node) {
        this.node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);
    }

    /**
     * Loads by id and throws IllegalStateException when no node exists.
     */
    public NodeFileDownloadContent(long nodeId) {
        node = CoreServicesProviderImpl.get().getNodeDao().get(nodeId);
        if (node == null) {
            throw new IllegalStateException("Could not find node "+nodeId);
        }
    }

    public Long getId() {
        return node.getId();
    }

    public String getName() {
        return node.getDisplaySubject();
    }

    public String getNewsgroupName() {
        return node.getGroupName();
    }

    public ContentType getType() {
        return node.getContentType();
    }

    /**
     * Returns the absolute path of the first decoded file that exists on disk, in element order,
     * or null when none does.
     */
    public String getShowInFileBrowserPath() {
        for (FileDownloadFile fileDownloadFile : getFiles()) {
            File f = fileDownloadFile.getDecodedFile();
            if (f != null && f.exists()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    public Set<ProcessedContent> getLastProcessedContent() {
        node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);
        return node.getProcessedContents();
    }

    /**
     * The session is cleared first, then the node is loaded again by id, its processed contents
     * are replaced with NodeProcessedContentImpl copies, and it is saved; the held node is not
     * replaced.
     */
    public void setProcessedContent(Collection<ProcessedContent> pcs) {
        CoreServicesProviderImpl.get().currentSession().clear();
        Node freshNode = CoreServicesProviderImpl.get().getNodeDao().get(node.getId());
        freshNode.clearProcessedContents();
        for (ProcessedContent pc : pcs) {
            freshNode.addProcessedContent(new NodeProcessedContentImpl(pc));
        }
        CoreServicesProviderImpl.get().getNodeDao().save(freshNode);
    }

    /**
     * Wrappers are built once, on the first call, and reused; callers get a read-only view.
     */
    public List<? extends FileDownloadFile> getFiles() {
        if (elements == null) {
            node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);
            elements = new LinkedList<FileDownloadFile>();
            for (Element e : node.getElements()) {
                elements.add(new NodeFileDownloadFile(e));
            }
        }
        return Collections.unmodifiableList(elements);
    }

    @Override
    public String toString() {
        node = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);
        final StringBuilder sb = new StringBuilder();
        sb.append("NodeFileDownloadContent");
        sb.append("{node=").append(node);
        sb.append(", elements=").append(elements);
        sb.append('}');
        return sb.toString();
    }
}
