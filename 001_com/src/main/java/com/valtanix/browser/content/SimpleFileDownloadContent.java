/*
 * In-memory FileDownloadContent that holds its files as SimpleFileDownloadFile copies. joinContent
 * merges several contents into one: header values come from the first, every file of every content
 * is copied in order, and a BitSet marks each copied file as found. Ids come from a counter shared
 * by every instance, so each instance gets a distinct value.
 */
package com.valtanix.browser.content;

import java.io.File;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class SimpleFileDownloadContent implements FileDownloadContent {
    /**
     * Shared by all instances; it starts at 1 and AtomicLong makes it thread-safe.
     */
    private static AtomicLong nextId = new AtomicLong(1L);
    private final long id = nextId.getAndIncrement();

    private BitSet foundFiles;
    private int expectedFiles;
    private ContentType type = ContentType.UNKNOWN;
    private String newsgroupName;
    private String name;
    /**
     * Null until setProcessedContent is called.
     */
    private Set<ProcessedContent> processedContents;

    private List<SimpleFileDownloadFile> files = new LinkedList<SimpleFileDownloadFile>();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNewsgroupName() {
        return newsgroupName;
    }

    public ContentType getType() {
        return type;
    }

    public String getShowInFileBrowserPath() {
        // Returns the first file, in list order, whose decoded file exists on disk; null if none
        // does.
        for (FileDownloadFile dlf : getFiles()) {
            File file = dlf.getDecodedFile();
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    public Set<ProcessedContent> getLastProcessedContent() {
        return this.processedContents;
    }

    public void setProcessedContent(Collection<ProcessedContent> pcs) {
        // Stores an unmodifiable snapshot: items equal by equals collapse into one, and later
        // changes to pcs are not seen.
        this.processedContents = Collections.unmodifiableSet(new HashSet<ProcessedContent>(pcs));
    }

    public List<? extends FileDownloadFile> getFiles() {
        // Live list, so addFile calls show through.
        return files;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BitSet getFoundFiles() {
        return foundFiles;
    }

    public void setFoundFiles(BitSet foundFiles) {
        this.foundFiles = foundFiles;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public void addFile(SimpleFileDownloadFile file) {
        files.add(file);
    }

    public void setNewsgroupName(String newsgroupName) {
        this.newsgroupName = newsgroupName;
    }

    public static SimpleFileDownloadContent joinContent(Collection<? extends FileDownloadContent> contents) {
        SimpleFileDownloadContent joinedContent = null;
        // A null or empty collection yields null rather than an empty content.
        if (contents != null) {
            Iterator<? extends FileDownloadContent> iterator = contents.iterator();
            if (iterator.hasNext()) {
                joinedContent = new SimpleFileDownloadContent();
                FileDownloadContent firstContent = iterator.next();
                joinedContent.setName(firstContent.getName());
                joinedContent.setNewsgroupName(firstContent.getNewsgroupName());
                joinedContent.setType(firstContent.getType());
                BitSet bs = new BitSet();
                // Bits start at 1 and leave bit 0 clear: joining contents with 2 and 3 files sets
                // bits 1 to 5 and holds five copied files.
                int fileNumber = 1;
                for (FileDownloadFile dlf : firstContent.getFiles()) {
                    bs.set(fileNumber++);
                    joinedContent.addFile(new SimpleFileDownloadFile(dlf));
                }

                while(iterator.hasNext()) {
                    FileDownloadContent content = iterator.next();
                    for (FileDownloadFile dlf : content.getFiles()) {
                        bs.set(fileNumber++);
                        joinedContent.addFile(new SimpleFileDownloadFile(dlf));
                    }
                }
                joinedContent.setFoundFiles(bs);
            }
        }
        return joinedContent;
    }

}
