/*
 * Collects the parts of a displayed message: author, body, posting date, full-size images,
 * thumbnails and files that are not images. The image and thumbnail setters replace the whole list
 * and re-sort it with one shared comparator: untitled images first, then by title, then by file
 * path. Their getters return read-only views while holding the same list lock. Non-image files are
 * only appended, and their getter reports an empty list as null.
 */
package com.valtanix.browser.desktop.contentpane;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageData {

    private String author;
    private String messageBody;
    private Date postedDate;
    private final List<MessageImageData> images;
    private final List<MessageThumbnailData> thumbnails;
    private final List<File> nonImageFiles;

    /**
     * Used for both sorts; thumbnails can use it because MessageThumbnailData extends
     * MessageImageData.
     */
    private ImageDataComparator imageDataComparator = new ImageDataComparator();


    MessageData() {
        this.images = new ArrayList<MessageImageData>();
        this.thumbnails = new ArrayList<MessageThumbnailData>();
        this.nonImageFiles = new ArrayList<File>();
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public List<MessageImageData> getImages() {

        synchronized (images) {
            return Collections.unmodifiableList(images);
        }
    }

    public void setImages(List<MessageImageData> images) {

        // Holds the same lock as getImages. A null argument leaves the list empty.
        synchronized (this.images) {
            this.images.clear();
            if (images != null) {

                this.images.addAll(images);
                Collections.sort(this.images, imageDataComparator);
            }
        }
    }

    public List<MessageThumbnailData> getThumbnails() {

        synchronized (this.thumbnails) {
            return Collections.unmodifiableList(this.thumbnails);
        }
    }

    public void setThumbnails(List<MessageThumbnailData> thumbnails) {

        synchronized (this.thumbnails) {
            this.thumbnails.clear();
            if (thumbnails != null) {

                this.thumbnails.addAll(thumbnails);
                Collections.sort(this.thumbnails, imageDataComparator);
            }
        }
    }

    public Date getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(Date postedDate) {
        this.postedDate = postedDate;
    }

    public void addNonImageFile(File file) {
        nonImageFiles.add(file);
    }

    public List<File> getNonImageFiles() {
        // Callers must handle null, because an empty list is returned as null rather than as an
        // empty view.
        return nonImageFiles.size() > 0 ? Collections.unmodifiableList(nonImageFiles) : null;
    }

    /*
     *************************************************************************
     * Compares an image from its title first, and then from it file path
     */

    private class ImageDataComparator implements Comparator<MessageImageData> {

        @Override
        public int compare(MessageImageData first, MessageImageData second) {

            int result;

            // A null on either side counts as equal to anything.
            if (first == null || second == null) {
                return 0;
            }

            // image without a title has to be first
            if (first.getTitle() == null && second.getTitle() != null)
                return -1;

            if (first.getTitle() != null && second.getTitle() == null)
                return 1;

            // both titles are either null or non-null here
            if (first.getTitle() != null) {
                // Titles compare with String.compareTo, which is case-sensitive, so "Zebra" sorts
                // before "apple".
                result = first.getTitle().compareTo(second.getTitle());

                if (result != 0)
                    return result;
            }

            // Ties, including two untitled images, fall back to file path: with equal titles,
            // "/x/1.jpg" sorts before "/x/2.jpg".
            return first.getFilePath().compareTo(second.getFilePath());
        }
    }
}
