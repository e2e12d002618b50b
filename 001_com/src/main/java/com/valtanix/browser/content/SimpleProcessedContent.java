/*
 * Immutable ProcessedContent whose content type is either given or derived from the file name
 * through FileType. Equality and hashing use the file alone, which lets the static helpers add and
 * remove entries in a collection by File.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.binary.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SimpleProcessedContent implements ProcessedContent {

    private File file;
    private ContentType type;
    private Long associationId = null;

    public SimpleProcessedContent(File file, ContentType type, Long associationId) {
        this.file = file;
        this.type = type;
        this.associationId = associationId;
    }

    public SimpleProcessedContent(File file, ContentType type) {
        this(file, type, null);
    }

    public SimpleProcessedContent(File file, Long associationId) {
        // The type comes from matching the file name, so file must not be null here.
        this(file, FileType.matchFor(file.getName()).getContentType(), associationId);
    }

    public SimpleProcessedContent(File file) {
        this(file, FileType.matchFor(file.getName()).getContentType(), null);
    }

    public File getFile() {
        return file;
    }

    public ContentType getType() {
        return type;
    }

    public Long getAssociationId() {
        return associationId;
    }

    @Override
    public String toString() {
        return "SimpleProcessedContent{" +
                "file=" + file +
                ", type=" + type.name() +
                ", associationId=" + associationId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleProcessedContent that = (SimpleProcessedContent) o;

        // Type and association id are ignored: two instances with the same file and different
        // types are equal.
        if (file != null ? !file.equals(that.file) : that.file != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return file != null ? file.hashCode() : 0;
    }

    public static void addAllFiles(Collection<ProcessedContent> toCollection, Collection<File> allFiles) {
        for (File f : allFiles) {
            toCollection.add(new SimpleProcessedContent(f));
        }
    }

    public static void removeAllFiles(Collection<ProcessedContent> toCollection, Collection<File> allFiles) {
        for (File f : allFiles) {
            // Removal works because a fresh instance equals any stored SimpleProcessedContent with
            // the same file, whatever its type.
            toCollection.remove(new SimpleProcessedContent(f));
        }
    }

    public static List<File> getFiles(Collection<ProcessedContent> contentCollection) {
        List<File> files = new ArrayList<File>();
        for (ProcessedContent processedContent : contentCollection) {
            File f = processedContent.getFile();
            // Entries with no file are skipped, and the returned list is read-only.
            if (f != null) {
                files.add(f);
            }
        }
        return Collections.unmodifiableList(files);
    }

}
