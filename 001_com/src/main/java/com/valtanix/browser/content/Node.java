/*
 * Persistent tree node for newsgroup content: each node carries its identity (group, poster and
 * subject-derived content info), read and download flags, a list of Element parts and a set of
 * child nodes linked back through parent. Tree-wide values are kept current by walking upward:
 * addChild raises latest child dates through updateLatestChildDate and recounts unread descendants
 * through walkHasBeenRead, and both climb parent links to the root. Completeness is recomputed
 * whenever a complete element is added. Equality and hashing use only the three natural-id fields,
 * so the database id plays no part in set membership.
 */
package com.valtanix.browser.content;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.NaturalId;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * The mapping annotations sit on the getters, so JPA uses property access: the provider reads and
 * writes state through the getters and setters, including the private setId, and not through the
 * fields.
 */
@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Table(name = "Node")
@Embeddable
public class Node {
    private static Logger log = Logger.getLogger(Node.class);

    /**
     * Database id from the increment generator; null until the node has been saved.
     */
    private Long id;
    private String displaySubject;
    private Date date;
    /**
     * Newest date among this node and its descendants; it starts equal to date and is raised by
     * updateLatestChildDate.
     */
    private Date latestChildDate;
    private ContentType contentType;
    /**
     * Number of elements that must be present before elementCompleted can set
     * allArticlesAvailable.
     */
    private Long numberOfExpectedElements;
    private String groupName;
    private String contentInfoFromSubject;
    private String poster;
    private Node parent;
    private int numberOfChildren;
    /**
     * Unread nodes below this one, rebuilt by walkHasBeenRead from the direct children.
     */
    private int numberOfUnreadChildren;
    private boolean hasBeenRead;
    private Long expectedSize;
    private boolean allArticlesAvailable;
    private boolean hasBeenDownloaded;

    private List<Element> elements;
    private Set<Node> children;

    /**
     * Lazily built key from the natural-id fields; not persisted.
     */
    private NodeKey nodeKey;

    private Set<ProcessedContent> processedContents;
    /**
     * Message id of a referenced parent that has not been found yet; addChild clears it once the
     * node is attached.
     */
    private String parentMessageId;


    /**
     * No-argument constructor for the persistence provider, which creates entities reflectively.
     */
    Node() {

    }

    /**
     * latestChildDate starts at the node's own date, so a node without children reports its own
     * date; counters start at zero, flags at false, and collections stay null until the first add.
     */
    public Node(String displaySubject, Date date, ContentType contentType, String groupName,
                String contentInfoFromSubject, String poster,
                Node parent, Long expectedSize, Long numberOfExpectedElements) {
        if (parent == this) {
            final String msg = "Can not self-parent!";
            log.fatal(msg);
            throw new IllegalArgumentException("Can not self-parent");
        }

        this.displaySubject = displaySubject;
        this.date = date;
        this.latestChildDate = date;
        this.contentType = contentType;
        this.groupName = groupName;
        this.contentInfoFromSubject = contentInfoFromSubject;
        this.poster = poster;

        this.parent = parent;
        this.expectedSize = expectedSize;
        this.numberOfExpectedElements = numberOfExpectedElements;

    }

    @Id
    @GeneratedValue(generator = "increment")
    @GenericGenerator(name = "increment", strategy = "increment")
    public Long getId() {
        return id;
    }

    private void setId(Long id) {
        this.id = id;
    }

    public String getDisplaySubject() {
        return displaySubject;
    }

    public void setDisplaySubject(String displaySubject) {
        this.displaySubject = displaySubject;
    }

    @Column(name = "displayDate")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Enumerated(EnumType.STRING)
    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public Long getNumberOfExpectedElements() {
        return numberOfExpectedElements;
    }

    public void setNumberOfExpectedElements(Long numberOfExpectedElements) {
        this.numberOfExpectedElements = numberOfExpectedElements;
    }

    /**
     * groupName, contentInfoFromSubject and poster together form the natural id; equals, hashCode
     * and getNodeKey use the same three fields.
     */
    @NaturalId
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @NaturalId
    public String getContentInfoFromSubject() {
        return contentInfoFromSubject;
    }

    public void setContentInfoFromSubject(String contentInfoFromSubject) {
        this.contentInfoFromSubject = contentInfoFromSubject;
    }

    @NaturalId
    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * The parent is loaded lazily, and with NotFoundAction.IGNORE a parent_id pointing at a
     * missing row gives a null parent instead of an error.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "parent_id")
    public Node getParent() {
        return parent;
    }

    /**
     * Self-parenting is logged and ignored here, whereas the constructor throws for it.
     */
    public void setParent(Node parent) {
        if (parent == this) {
            final String msg = "Can not self-parent!";
            log.fatal(msg);
            return;
        }
        this.parent = parent;
    }

    public int getNumberOfChildren() {
        return numberOfChildren;
    }

    public void setNumberOfChildren(int numberOfChildren) {
        this.numberOfChildren = numberOfChildren;
    }

    public int getNumberOfUnreadChildren() {
        return numberOfUnreadChildren;
    }

    public void setNumberOfUnreadChildren(int numberOfUnreadChildren) {
        this.numberOfUnreadChildren = numberOfUnreadChildren;
    }

    public boolean isHasBeenRead() {
        return hasBeenRead;
    }

    public void setHasBeenRead(boolean hasBeenRead) {
        this.hasBeenRead = hasBeenRead;
    }

    public Long getExpectedSize() {
        return expectedSize;
    }

    public void setExpectedSize(Long expectedSize) {
        this.expectedSize = expectedSize;
    }

    public boolean isAllArticlesAvailable() {
        return allArticlesAvailable;
    }

    public void setAllArticlesAvailable(boolean allArticlesAvailable) {
        this.allArticlesAvailable = allArticlesAvailable;
    }

    public boolean isHasBeenDownloaded() {
        return hasBeenDownloaded;
    }

    public void setHasBeenDownloaded(boolean hasBeenDownloaded) {
        this.hasBeenDownloaded = hasBeenDownloaded;
    }


    /**
     * Elements are owned by the node: every persistence operation cascades to them, and they are
     * joined through the node_id column.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "node_id")
    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    /**
     * The list is created on first use; a complete element triggers a recount of
     * allArticlesAvailable, while an incomplete one leaves the flag as it was.
     */
    public void addElement(Element element) {
        if (getElements() == null) {
            setElements(new ArrayList<Element>());
        }
        List<Element> ref = getElements();
        ref.add(element);
        setElements(ref);
        if (element.isComplete()) {
            elementCompleted();
        }
    }

    /**
     * Two nulls count as equal; an unsaved node equals a stored one with the same group, poster
     * and content info.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Node)) {
            return false;
        }

        Node node = (Node) o;

        if (contentInfoFromSubject != null ? !contentInfoFromSubject.equals(node.contentInfoFromSubject) : node.contentInfoFromSubject != null) {
            return false;
        }
        if (groupName != null ? !groupName.equals(node.groupName) : node.groupName != null) {
            return false;
        }
        if (poster != null ? !poster.equals(node.poster) : node.poster != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines groupName, then contentInfoFromSubject, then poster with factor 31, each null
     * counting as 0; with all three null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = 31 * (groupName != null ? groupName.hashCode() : 0) + (contentInfoFromSubject != null ? contentInfoFromSubject.hashCode() : 0);
        result = 31 * result + (poster != null ? poster.hashCode() : 0);
        return result;
    }

    /**
     * Finds the first element whose name matches ignoring case, so "File.RAR" finds "file.rar";
     * null when there are no elements or no match.
     */
    public Element getElementForFileName(String fileName) {
        if (elements == null) {
            return null;
        }
        for (Element element : elements) {
            if (StringUtils.equalsIgnoreCase(element.getName(), fileName)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Children are joined by their parent_id column and cascade with the parent, so saving a root
     * also saves its descendants.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "parent_id")
    public Set<Node> getChildren() {
        return children;
    }

    public void setChildren(Set<Node> children) {
        this.children = children;
    }

    /**
     * Bumps the counters, drops the child's pending parent message id, sets the child's parent,
     * may raise latest child dates up the tree, and finally recounts unread children, which
     * replaces the increment made here.
     */
    public void addChild(Node child) {
        if (child == this) {
            final String msg = "Can not self-parent!";
            log.fatal(msg);
            return;
        }

        if (getChildren() == null) {
            setChildren(new HashSet<Node>());
        }

        setNumberOfChildren(getNumberOfChildren() + 1);
        if (!child.isHasBeenRead()) {
            setNumberOfUnreadChildren(getNumberOfUnreadChildren() + 1);
        }

        if (child.getParentMessageId() != null) {
            child.setParentMessageId(null);
        }

        Set<Node> nodes = getChildren();
        nodes.add(child);
        setChildren(nodes);
        child.setParent(this);

        // Only a non-null, strictly later child date is propagated: a child dated 10:05 under a
        // node whose latest is 10:00 raises it to 10:05 and then checks its parent.
        if (child.getDate() != null && (getLatestChildDate() == null || child.getDate().after(getLatestChildDate()))) {
            updateLatestChildDate(child.getDate());
        }

        walkHasBeenRead(false);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Node");
        sb.append("{id=").append(id);
        sb.append(", groupName='").append(groupName).append('\'');
        sb.append(", contentInfoFromSubject='").append(contentInfoFromSubject).append('\'');
        sb.append(", poster='").append(poster).append('\'');
        sb.append(", displaySubject='").append(displaySubject).append('\'');
        sb.append(", contentType=").append(contentType).append('\'');
        sb.append(", processedContent=").append(processedContents);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Built from the fields at the first call and reused; later setter calls do not change the
     * cached key.
     */
    @Transient
    public NodeKey getNodeKey() {
        if (nodeKey == null) {
            nodeKey = new NodeKey(groupName, poster, contentInfoFromSubject);
        }
        return nodeKey;
    }

    public Date getLatestChildDate() {
        return latestChildDate;
    }

    public void setLatestChildDate(Date latestChildDate) {
        this.latestChildDate = latestChildDate;
    }

    /**
     * Sets this node's value even when it is null, then climbs while the date is later than the
     * parent's latest child date, stopping at the first ancestor that already has an equal or
     * later date.
     */
    public void updateLatestChildDate(Date latest) {
        setLatestChildDate(latest);
        if (latest == null) {
            return;
        }
        if (parent == null) {
            return;
        }

        if (parent.getLatestChildDate() == null || latest.after(parent.getLatestChildDate())) {
            parent.updateLatestChildDate(latest);
        }
    }

    /**
     * Stored as NodeProcessedContentImpl values in the NodeProcessedContent table, keyed by
     * nodeId.
     */
    @ElementCollection(targetClass = NodeProcessedContentImpl.class)
    @CollectionTable(name = "NodeProcessedContent", joinColumns = @JoinColumn(name = "nodeId"))
    public Set<ProcessedContent> getProcessedContents() {
        return processedContents;
    }

    public void setProcessedContents(Set<ProcessedContent> processedContents) {
        this.processedContents = processedContents;
    }

    public void addProcessedContent(ProcessedContent pc) {
        if (processedContents == null) {
            setProcessedContents(new HashSet<ProcessedContent>());
        }
        processedContents.add(pc);
        setProcessedContents(processedContents);
    }

    /**
     * A non-empty set is replaced by a new empty one, not cleared in place; a null or empty set is
     * left alone.
     */
    public void clearProcessedContents() {
        if (processedContents != null && !processedContents.isEmpty()) {
            setProcessedContents(new HashSet<ProcessedContent>());
        }
    }

    public void setParentMessageId(String parentMessageId) {
        this.parentMessageId = parentMessageId;
    }

    public String getParentMessageId() {
        return parentMessageId;
    }

    /**
     * The flag stays unchanged while fewer elements exist than expected. With 3 expected and 3
     * present, 2 complete gives false and 3 complete gives true.
     */
    public void elementCompleted() {
        long complete = 0L;
        if (getElements() == null || getElements().size() < getNumberOfExpectedElements()) {
            return;
        }
        for (Element element : getElements()) {
            if (element.isComplete()) {
                ++complete;
            }
        }

        if (complete >= getNumberOfExpectedElements()) {
            setAllArticlesAvailable(true);
        }
        else {
            setAllArticlesAvailable(false);
        }
    }

    /**
     * Passing true marks this node read; false never clears the flag. Each direct child adds its
     * unread count plus one if it is itself unread: one unread child with 3 unread below it and
     * one read child with none give 4. The same recount then runs on every ancestor.
     */
    public void walkHasBeenRead(boolean hasBeenRead) {
        if (hasBeenRead) {
            setHasBeenRead(true);
        }
        int unreadCount = 0;
        if (getChildren() != null) {
            for (Node child : getChildren()) {
                if (child.getNumberOfUnreadChildren() > 0) {
                    unreadCount += child.getNumberOfUnreadChildren();
                }
                if (!child.isHasBeenRead()) {
                    ++unreadCount;
                }
            }
        }
        if (unreadCount != getNumberOfUnreadChildren()) {
            log.debug(String.format("Number of previous unread children = %d.  New unread count = %d", getNumberOfUnreadChildren(), unreadCount));
            setNumberOfUnreadChildren(unreadCount);
        }

        if (parent != null) {
            log.debug("walking to parent");
            parent.walkHasBeenRead(false);
        }
    }

    /**
     * Returns this node when it is unread or has no children; otherwise the first unread child, or
     * a result from the first read child with unread descendants, in the children set's iteration
     * order, falling back to this node.
     */
    @Transient
    public Node getFirstUnreadChild() {
        if (!isHasBeenRead() || getChildren() == null || getChildren().size() == 0) {
            return this;
        }

        for (Node n : getChildren()) {
            if (!n.isHasBeenRead()) {
                return n;
            }
            if (n.getNumberOfUnreadChildren() > 0) {
                Node child = n.getFirstUnreadChild();
                if (child != null) {
                    return child;
                }
            }
        }
        return this;
    }

}
