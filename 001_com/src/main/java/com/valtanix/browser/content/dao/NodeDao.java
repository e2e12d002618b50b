/*
 * Declares the persistence operations for newsgroup message nodes: saving, merging and reloading
 * nodes, listing a group's nodes whole, paged or as filtered identifier lists, lookup by message
 * id, reparenting children to late-found parents, and bulk marking as read or deletion. SortColumn
 * ties a view column number to the node field used for flat ordering and to a possibly different
 * one for threaded ordering. SortOrder gives the sort direction.
 */
package com.valtanix.browser.content.dao;

import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.NodeInfo;
import com.valtanix.common.filter.SearchFilter;

import java.util.Collection;
import java.util.List;

import org.hibernate.SessionFactory;

public interface NodeDao  {

  public enum SortColumn {
    DOWNLOAD(0, "hasBeenDownloaded"),
    TYPE(1,"contentType"),
    SUBJECT(2, "displaySubject"),
    /**
     * DATE is the only column whose threaded field differs, so a threaded view sorts threads by
     * latestChildDate rather than displayDate.
     */
    DATE(3, "displayDate", "latestChildDate"),
    SIZE(4, "expectedSize"),
    POSTER(5, "poster");

    private final String fieldName;
    private final String threadedFieldName;
    private final int columnNumber;

    /**
     * Gives the column the same field for flat and threaded ordering.
     */
    private SortColumn(int columnNumber, String fieldName) {
      this(columnNumber, fieldName, fieldName);
    }

    private SortColumn(int columnNumber, String fieldName, String threadedFieldName) {
      this.columnNumber = columnNumber;
      this.fieldName = fieldName;
      this.threadedFieldName = threadedFieldName;
    }

    /**
     * Fallback for any column number outside 0 to 5, such as -1 or 6.
     */
    private static SortColumn DEFAULT = DATE;
    /**
     * Maps a view column index to its constant, e.g. 4 gives SIZE and 9 falls to DEFAULT, which is
     * DATE.
     */
    public static SortColumn forColumn(int columnNumber) {
      switch(columnNumber) {
        case 0:
          return DOWNLOAD;

        case 1:
          return TYPE;

        case 2:
          return SUBJECT;

        case 3:
          return DATE;

        case 4:
          return SIZE;

        case 5:
          return POSTER;

        default:
          return DEFAULT;
      }
    }

    public String getFieldName() {
      return fieldName;
    }

    public String getThreadedFieldName() {
      return threadedFieldName;
    }

  }

  public enum SortOrder {
    ASC,
    DESC
  }

  List<NodeInfo> getAllNodeIdentifiersForGroup(String groupName, SortColumn sortColumn, SortOrder sortOrder, SearchFilter searchFilter, boolean applyBlockList);
  List<NodeInfo> getRootNodeIdentifiersForGroup(String groupName, SortColumn sortColumn, SortOrder sortOrder, SearchFilter searchFilter, boolean applyBlockList);
  void markGroupRead(String groupName);
  public void saveNodes(Collection<Node> nodes);
  public void reparentNodesForGroup(String groupName);
  public Node save(Node node);
  public Node merge(Node node);
  public Node reconnect(Node node);
  public Node get(long id);
  public List<Node> findPageOfNodesForGroup(String groupName, int first, int fetch);
  public List<Node> findNodesForGroup(String groupName);
  public Node getBy(String newsgroupName, String from, String subject);
  public SessionFactory getSessionFactory();
  public long getRowCountForGroup(String newsgroupName);
  public Node getRootNodeForRowFromGroup(int row, String groupName);
  public Node getNodeForMessageId(String messageId);
  public List<Integer> getGroupRootNodeIdentifiersForGroup(String groupName);
  public Node getNodeFor(int groupKey, String groupName);
  public void clearNodesForNewsgroup(String newsgroupName);
  public void clearAllNodes();

}
