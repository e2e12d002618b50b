/*
 * Hibernate entity for one file within a Node. It tracks how many articles the file expects, the
 * message IDs found so far keyed by part number, and whether the file was downloaded. It is built
 * either from a FileDownloadFile, copying the name, expected part count and each part's message
 * ID, or grown one ID at a time through addMessageId. addMessageId recomputes the available count
 * and tells the node when the element is complete. Instances are cached with a read-write
 * concurrency strategy.
 */
package com.valtanix.browser.content;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Cache(
		usage = CacheConcurrencyStrategy.READ_WRITE)
@Table(name = "Element")
public class Element {

    private static Logger log = Logger.getLogger(Element.class);

    private long id;

    private Node node;
    private String name;
    private boolean hasBeenDownloaded;
    private Long numberOfExpectedArticles;
    private Long numberOfAvailableArticles;
    /**
     * Keyed by part number, so a second ID for the same part replaces the first instead of adding
     * an entry.
     */
    private Map<Integer, String> messageIds = new HashMap<Integer, String>();

    // hibernate
    Element() {
    }

      /**
       * numberOfAvailableArticles stays null here, so isComplete is false until an ID is added.
       */
      public Element(Node node, String name, long numberOfExpectedArticles) {
        this.node = node;
        this.name = name;
        this.numberOfExpectedArticles = numberOfExpectedArticles;
    }

    /**
     * Leaves the node null, so addMessageId cannot notify a node until setNode is called.
     */
    public Element(FileDownloadFile file) {
        this.name = file.getName();
        this.node = null;
        this.hasBeenDownloaded = false;
        this.numberOfExpectedArticles = new Long(file.getExpectedParts());
        // Starts at zero even though the loop below fills messageIds; addMessageId later sets it
        // from the map size.
        this.numberOfAvailableArticles = 0L;
        for (FileDownloadPart filePart : file.getParts()) {
            // The long part number is cast to int, so a value above Integer.MAX_VALUE would wrap
            // to a different key.
            messageIds.put(new Integer((int) filePart.getPartNum()), filePart.getMessageId());
        }
    }

    /**
     * Ids come from Hibernate's increment generator.
     */
    @Id
    @GeneratedValue(
    generator = "increment")
    @GenericGenerator(
    name = "increment",
    strategy = "increment")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Removing an element leaves its node in place.
     */
    @ManyToOne(
    fetch = FetchType.LAZY,
    cascade = {
        CascadeType.MERGE,
				CascadeType.PERSIST }
    )
    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasBeenDownloaded() {
        return hasBeenDownloaded;
    }

    public void setHasBeenDownloaded(boolean hasBeenDownloaded) {
        this.hasBeenDownloaded = hasBeenDownloaded;
    }

    public Long getNumberOfExpectedArticles() {
        return numberOfExpectedArticles;
    }

    public void setNumberOfExpectedArticles(Long numberOfExpectedArticles) {
        this.numberOfExpectedArticles = numberOfExpectedArticles;
    }

    public Long getNumberOfAvailableArticles() {
        return numberOfAvailableArticles;
    }

    public void setNumberOfAvailableArticles(Long numberOfAvailableArticles) {
        this.numberOfAvailableArticles = numberOfAvailableArticles;
    }

    /**
     * Stored in table elementToMessageId, with the part number in column ordinal and the ID in
     * column messageId, and loaded lazily.
     */
    @ElementCollection(
    fetch = FetchType.LAZY)
    @CollectionTable(
    name = "elementToMessageId")
    @JoinColumn(
    name = "element_id")
    @ForeignKey(
    name = "element_id")
    @Column(
    name = "messageId")
    @MapKeyColumn(
    name = "ordinal")
    public Map<Integer, String> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(Map<Integer, String> messageIds) {
        this.messageIds = messageIds;
    }

    public void addMessageId(String messageId, int partNum) {
        // The map can be null after setMessageIds(null), so it is recreated before use.
        if (this.messageIds == null) {
            this.messageIds = new HashMap<Integer, String>();
        }
        Map<Integer, String> tMessageIds = this.getMessageIds();
        tMessageIds.put(partNum, messageId);
        this.setMessageIds(tMessageIds);
        this.messageIds.put(partNum, messageId);
        // The count is the map size, so duplicate part numbers do not raise it. Example: with 3
        // expected, parts 1, 2 and 2 give a size of 2 and the element is incomplete; adding part 3
        // gives 3 ≥ 3, which is complete.
        this.setNumberOfAvailableArticles(new Long(this.messageIds.size()));

        // Runs on every add while the element is complete, not just the first time; adding part 4
        // after 3 of 3 notifies the node again.
        if (this.node != null && this.isComplete()) {
            this.node.elementCompleted();
        }
    }

    @Transient
    public boolean isComplete() {
        // If either count is null, the element is not complete.
        return numberOfAvailableArticles != null && numberOfExpectedArticles != null
                && numberOfAvailableArticles >= numberOfExpectedArticles;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Element");
        sb.append("{name='").append(name).append('\'');
        sb.append(", numberOfExpectedArticles=").append(numberOfExpectedArticles);
        sb.append(", numberOfAvailableArticles=").append(numberOfAvailableArticles);
        sb.append(", messageIds.size()=").append(messageIds.size());
        sb.append(", messageIds=").append(messageIds);
        sb.append('}');
        return sb.toString();
    }
}
