/*
 * JPA-embeddable ProcessedContent that persists the file as its absolute path string rather than
 * as a File. The File is a transient cache: setFile fills both fields, setFileName clears the
 * cache, and getFile rebuilds the File from the stored name on demand.
 */
package com.valtanix.browser.content;

import java.io.File;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

@Embeddable
public class NodeProcessedContentImpl implements ProcessedContent {

    private File file;
    private String fileName;
    private ContentType type;
    private Long associationId;

    public NodeProcessedContentImpl() {
    }

    /**
     * Copies through setFile, so the stored name is derived from the source file's absolute path.
     */
    public NodeProcessedContentImpl(ProcessedContent content) {
        this.setFile(content.getFile());
        this.setType(content.getType());
        this.setAssociationId(content.getAssociationId());
    }

    /**
     * Returns null when no file was set and the stored name is blank.
     */
    @Transient
    public File getFile() {
        if (file == null && StringUtils.isNotBlank(fileName)) {
            file = new File(fileName);
        }
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        this.fileName = (file == null) ? null : file.getAbsolutePath();
    }

    /**
     * Stored by name; the mapping sits on the getter, as for every property of this embeddable.
     */
    @Enumerated(EnumType.STRING)
    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        // Dropping the cached File keeps getFile in step with the new name.
        this.file = null;
    }

    /**
     * Stored in a column named elementId rather than one named after the property.
     */
    @Column(name = "elementId")
    public Long getAssociationId() {
        return associationId;
    }

    public void setAssociationId(Long associationId) {
        this.associationId = associationId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NodeProcessedContentImpl");
        sb.append("{fileName='").append(fileName).append('\'');
        sb.append(", type=").append(type == null ? null : type.name());
        sb.append(", associationId=").append(associationId);
        sb.append('}');
        return sb.toString();
    }
}
