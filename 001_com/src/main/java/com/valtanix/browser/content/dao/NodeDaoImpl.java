/*
 * Hibernate-backed store for newsgroup message nodes that runs every query on the current session
 * from CoreServicesProviderImpl rather than on the injected factory. Writes and some reads wrap
 * their work in an explicit begin and commit on that session, while lookups such as get, getBy and
 * getNodeForMessageId run inside whatever transaction is already open. The identifier-listing
 * queries build HQL text by appending a search-filter fragment and a block-list fragment, each a
 * run of " AND ..." conditions, after the group condition. They then order by a SortColumn field
 * and SortOrder, with id descending as the tie-break.
 */
package com.valtanix.browser.content.dao;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.NodeInfo;
import com.valtanix.common.Preconditions;
import com.valtanix.common.filter.NumericFilter;
import com.valtanix.common.filter.SearchFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class NodeDaoImpl implements NodeDao {

  /**
   * Only handed out by getSessionFactory; no query in this class uses it.
   */
  private final SessionFactory sessionFactory;
  private static final Logger log = Logger.getLogger(NodeDaoImpl.class);

  public NodeDaoImpl(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  /**
   * Saves within its own begin and commit and returns the passed instance itself; a failed commit
   * propagates to the caller, unlike in saveNodes.
   */
  public Node save(Node node) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.beginTransaction();
    session.save(node);
    session.getTransaction().commit();
    return node;
  }

  /**
   * Copies the node's state onto the session's persistent instance and returns that instance, not
   * the argument, so callers must carry on with the returned node.
   */
  public Node merge(Node node) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.beginTransaction();
    Node merged = (Node) session.merge(node);
    session.getTransaction().commit();
    return merged;
  }

  /**
   * Reloads a node by id when it is not attached to the current session, for example after
   * saveNodes has cleared the session; null and already attached nodes come back unchanged, and a
   * node whose row is gone reloads as null.
   */
  public Node reconnect(Node node) {
    if(node != null && !CoreServicesProviderImpl.get().currentSession().contains(node)) {
      return get(node.getId());
    }
    else {
      return node;
    }
  }

  /**
   * Session.get yields null when no row has this id.
   */
  public Node get(long id) {
    return (Node) CoreServicesProviderImpl.get().currentSession().get(Node.class, id);
  }

  /**
   * Zero-based paging, so first 40 with fetch 20 gives the 41st to 60th node; the query has no
   * order by, so which nodes fall on a page follows the database's row order.
   */
  public List<Node> findPageOfNodesForGroup(String newsgroupName, int first, int fetch) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.beginTransaction();
    Query query = session.createQuery("from Node where groupName = :groupName");
    query.setString("groupName", newsgroupName);
    query.setFirstResult(first);
    query.setMaxResults(fetch);
    List results = query.list();
    session.getTransaction().commit();
    return results;
  }

  /**
   * Loads every node of the group at once, with no paging or ordering, inside the caller's
   * transaction.
   */
  public List<Node> findNodesForGroup(String newsgroupName) {
    Query query = CoreServicesProviderImpl.get().currentSession().createQuery("from Node where groupName = :groupName");
    query.setString("groupName", newsgroupName);
    List results = query.list();
    return results;
  }

  /**
   * Needs an exact match on group, poster and contentInfoFromSubject; no match yields null, and
   * more than one makes uniqueResult throw.
   */
  public Node getBy(String newsgroupName, String from, String subject) {
    Query query = CoreServicesProviderImpl.get().currentSession().createQuery("from Node where groupName = :groupName AND poster = :poster AND contentInfoFromSubject = :contentInfoFromSubject");
    query.setString("groupName", newsgroupName);
    query.setString("poster", from);
    query.setString("contentInfoFromSubject", subject);
    return (Node) query.uniqueResult();
  }

  /**
   * Saves the trees the batch touches: a node without a parent is saved directly, and a child
   * causes its topmost ancestor, found by walking parent links, to be saved instead. A child never
   * gets a save call of its own.
   */
  public void saveNodes(Collection<Node> nodes) {
    log.debug(String.format("saveNodes called with %d nodes", nodes == null ? 0 : nodes.size()) );
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.beginTransaction();
    for(Node node : nodes) {
      if(node.getParent() == null) {
        session.saveOrUpdate(node);
      }
      else {
        Node rootNode = node.getParent();
        while(rootNode.getParent() != null) {
          rootNode = rootNode.getParent();
        }
        // Skipped when the root is in the batch, since its own iteration saves it; contains relies
        // on Node equality, and a root outside the batch gets one saveOrUpdate per child that
        // leads to it.
        if(!nodes.contains(rootNode)) {
          log.debug("node with non-null parent being asked to save: Node = " + node);
          session.saveOrUpdate(rootNode);
        }
      }
    }
    // A failed commit is logged, rolled back and not rethrown, so callers cannot tell whether the
    // batch was stored. The clear detaches every loaded node, so later calls must reload or
    // reconnect them.
    try {
      session.getTransaction().commit();
      session.clear();
    }
    catch (Exception e) {
      log.error(e, e);
      session.getTransaction().rollback();
      session.clear();
    }
  }

  /**
   * Links stored children whose parent was missing to a parent now present in the group, matched
   * by message id, and saves each adopting parent in one transaction.
   */
  public void reparentNodesForGroup(String newsgroupName) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.beginTransaction();
    Query query = session.createQuery("FROM Node where groupName = :groupName and parentMessageId is not null");
    query.setParameter("groupName", newsgroupName);
    List<Node> nodesWithNonNullParents = query.list();
    // With no pending children, the map and the element query are skipped.
    if(!nodesWithNonNullParents.isEmpty()) {
      log.info(String.format("About to attempt to reparent %d nodes", nodesWithNonNullParents.size()));
      // Groups children by the parent message id they name, e.g. A and B naming m1 and C naming m2
      // give {m1: [A, B], m2: [C]}.
      Map<String, List<Node>> possibleParentMessageIdToChildMap = new HashMap<String, List<Node>>();
      for(Node node : nodesWithNonNullParents) {
        List<Node> children = possibleParentMessageIdToChildMap.get(node.getParentMessageId());
        if(children == null) {
          children = new LinkedList<Node>();
          possibleParentMessageIdToChildMap.put(node.getParentMessageId(), children);
        }
        children.add(node);
      }
      // Finds the group's elements that carry any of those ids; the key set is never empty here,
      // because every listed node added an entry.
      Query getNodesWithParentsQuery = session.createQuery("from Element as element JOIN element.messageIds mids where mids in :missingParentsIds and element.node.groupName = :groupName");
      getNodesWithParentsQuery.setParameter("groupName", newsgroupName);
      getNodesWithParentsQuery.setParameterList("missingParentsIds", possibleParentMessageIdToChildMap.keySet());
      List<Element> elementsWithMissingParents = getNodesWithParentsQuery.list();
      log.debug(elementsWithMissingParents);
      // A set, so a parent adopting several children is saved only once.
      Set<Node> nodesToBeUpdated = new HashSet<Node>();
      for(Element elementWithAParentMessageId : elementsWithMissingParents) {
        Collection<String> possibleMessageIdsForElement = elementWithAParentMessageId.getMessageIds().values();
        for(String messageId : possibleMessageIdsForElement) {
          if(possibleParentMessageIdToChildMap.containsKey(messageId)) {
            //found the "missing parent"
            List<Node> childrenToAdd = possibleParentMessageIdToChildMap.get(messageId);
            for(Node child : childrenToAdd) {
              elementWithAParentMessageId.getNode().addChild(child);
              nodesToBeUpdated.add(elementWithAParentMessageId.getNode());
            }
            // Dropping the id stops a second element carrying m1 from adopting A and B again; ids
            // never matched leave their children without a parent until a later call finds one.
            possibleParentMessageIdToChildMap.remove(messageId);
          }
        }
      }
      for(Node node : nodesToBeUpdated) {
        session.saveOrUpdate(node);
      }
    }
    // As in saveNodes, commit failures are logged and rolled back, not rethrown. When nothing
    // needed reparenting, the transaction is still begun and committed.
    try {
      session.getTransaction().commit();
    }
    catch (Exception e) {
      log.error(e, e);
      session.getTransaction().rollback();
    }
  }

  /**
   * Builds a map from message id to owning node for every id of each element found for the keys;
   * elements without a node are skipped, and an id found on two elements keeps the later element's
   * node.
   */
  private Map<String, Node> getParentNodes(Map<String, Node> possibleParentMessageIdToChildMap, Session session) {
    Map<String, Node> foundNodes = new HashMap<String, Node>();
    List<Element> elements = getElementsForMessageIds(possibleParentMessageIdToChildMap.keySet());
    if(elements == null) return foundNodes;
    for(Element element : elements) {
      Node parentNode = element.getNode();
      if(parentNode != null) {
        for(String messageId : element.getMessageIds().values()) {
          foundNodes.put(messageId, parentNode);
        }
      }
    }
    return foundNodes;
  }

  public SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  /**
   * A count query returns exactly one row, so next() always has a value, which is unboxed from
   * Long.
   */
  public long getRowCountForGroup(String newsgroupName) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.beginTransaction();
    Query query = session.createQuery("select count(node) from Node as node where groupName = :groupName");
    query.setReadOnly(true);
    query.setString("groupName", newsgroupName);
    long count = (Long) query.iterate().next();
    session.getTransaction().commit();
    return count;
  }

  /**
   * Returns the node at zero-based position row when the group's nodes are ordered by displayDate
   * and then id, so row 0 is the earliest; a row at or past the end is logged as an error and
   * gives null.
   */
  public Node getRootNodeForRowFromGroup(int row, String newsgroupName) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.beginTransaction();
    Query query = session.createQuery("from Node where groupName = :groupName order by displayDate, id");
    query.setString("groupName", newsgroupName);
    query.setFirstResult(row);
    query.setMaxResults(1);
    List result = query.list();
    session.getTransaction().commit();
    if(!result.isEmpty()) {
      return (Node)result.iterator().next();
    }
    else {
      log.error(String.format("Asked for row %d in newsgroup %s, but returned no results", row, newsgroupName));
      return null;
    }
  }

  /**
   * Returns an empty list for null or empty input without querying, so the IN list below is never
   * empty.
   */
  private List<Element> getElementsForMessageIds(Set<String> messageIds) {
    if(messageIds == null || messageIds.isEmpty()) {
      return Collections.emptyList();
    }
    Session session = CoreServicesProviderImpl.get().currentSession();
    StringBuilder queryText = new StringBuilder();
    Query query = session.createQuery("from Element as e join e.messageIds as message with message in (:messageIds)");
    query.setParameterList("messageIds", messageIds);
    return query.list();
  }

  /**
   * Matches the given ids against contentInfoFromSubject rather than against element message ids,
   * and logs the count only when something was found.
   */
  private List<Node> getNodesForMessageIds(Set<String> messageIds) {
    Query query = CoreServicesProviderImpl.get().currentSession().createQuery("from Node where contentInfoFromSubject in (:messageIds)");
    query.setParameterList("messageIds", messageIds);
    List<Node> result = query.list();
    if(result != null && !result.isEmpty()) {
      log.debug(String.format("Found %d nodes", result.size()));
    }
    return result;
  }

  /**
   * Looks first for a node whose contentInfoFromSubject equals the id; in either stage, more than
   * one match makes uniqueResult throw.
   */
  public Node getNodeForMessageId(String messageId) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    //check in "Nodes"
    Query query = session.createQuery("from Node where contentInfoFromSubject = :messageId");
    query.setString("messageId", messageId);
    Node result = (Node) query.uniqueResult();
    if(result != null) {
      log.debug(String.format("Found node, %s, for messageId %s", result, messageId));
      return result;
    }
    //we haven't found it yet so let's look in "Elements"
    query = session.createQuery("from Element as e join e.messageIds as message with message = :messageId");
    query.setString("messageId", messageId);
    Element element = (Element) query.uniqueResult();
    if(element != null) {
      result = element.getNode();
      log.debug(String.format("Found node, %s, via element, %s, for messageId %s", result, element, messageId));
    }
    return result;
  }

  /**
   * Lists thread roots only, ordered by the column's threaded field; e.g. DATE with ASC gives
   * "order by latestChildDate ASC, id DESC", so ties always fall to the newest id whatever the
   * chosen order.
   */
  public List<NodeInfo> getRootNodeIdentifiersForGroup(final String groupName, final SortColumn sortColumn, final SortOrder sortOrder, final SearchFilter searchFilter, boolean applyBlockList) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    Query nodeQuery = session.createQuery(
        String.format("select new com.valtanix.browser.content.NodeInfo(id, numberOfChildren) " +
            "from Node where groupName = :groupName and parent is null %s %s order by %s %s, id DESC",
            buildNodeSelectFromSearchFilter(searchFilter), applyBlockList ? buildWhereClauseFromBlockList(groupName) : "", sortColumn.getThreadedFieldName(), sortOrder));
    nodeQuery.setString("groupName", groupName);
    return nodeQuery.list();
  }

  /**
   * Same as the root query but over every node, child or root, ordered by the flat field, e.g.
   * DATE gives "order by displayDate".
   */
  public List<NodeInfo> getAllNodeIdentifiersForGroup(final String newsgroupName, final SortColumn sortColumn, final SortOrder sortOrder, final SearchFilter searchFilter, boolean applyBlockList) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    Query nodeQuery = session.createQuery(
        String.format("select new com.valtanix.browser.content.NodeInfo(id, numberOfChildren) " +
            "from Node where groupName = :groupName %s %s order by %s %s, id DESC",
            buildNodeSelectFromSearchFilter(searchFilter), applyBlockList ? buildWhereClauseFromBlockList(newsgroupName): "", sortColumn.getFieldName(), sortOrder));
    nodeQuery.setString("groupName", newsgroupName);
    return nodeQuery.list();
  }

  /**
   * A bulk HQL update writes straight to the database, so Node instances already loaded in the
   * session keep their old read flags until reloaded.
   */
  public void markGroupRead(String newsgroupName) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.getTransaction().begin();
    Query query = session.createQuery("update Node set hasBeenRead = true, numberOfUnreadChildren = 0 where groupName = :groupName");
    query.setString("groupName", newsgroupName);
    query.executeUpdate();
    session.getTransaction().commit();
  }

  /**
   * Returns "" for a null filter, otherwise a run of conditions each starting with " AND" so it
   * can follow the group condition directly.
   */
  private String buildNodeSelectFromSearchFilter(SearchFilter filter) {
    if (filter != null) {
      final StringBuilder query = new StringBuilder();
      /*
       * Determine keyword search support
       */
      @SuppressWarnings("unchecked")
      final List<String> keywordFilterValue = (List) filter
          .getKeyWordFilterCondition().getKeywords();
      if (keywordFilterValue != null) {
        if (keywordFilterValue.size() > 0) {
          // Each keyword adds its own clause, so every keyword must appear in poster or subject;
          // "Foo" gives " AND (lower(poster) like '%foo%' OR lower(displaySubject) like '%foo%')",
          // since %% in the format is a literal %.
          for (String searchAnd : keywordFilterValue) {
            String tempFilterValue = escapeString(searchAnd);
            query
                .append(String
                    .format(
                        " AND (lower(poster) like '%%%1$s%%' OR lower(displaySubject) like '%%%1$s%%')",
                        tempFilterValue.toLowerCase()));
          }
        }
      }

      /*
       * Determine age filter condition
       */
      NumericFilter filterAge = filter.getAgeFilterCondition();
      // The cut-off is the given number of days before now, written as year-month-day without zero
      // padding; MAX keeps newer nodes, MIN keeps older ones, and EQUALS adds nothing.
      if (filterAge.getValue() != null) {
        DateTime d = new DateTime().minusDays(filterAge.getValue());

        switch (filterAge.getLimitType()) {
        case EQUALS:
          break;
        case MAX:
          query.append(String.format(" AND displayDate > '%s-%s-%s'", d
              .getYear(), d.getMonthOfYear(), d.getDayOfMonth()));
          break;
        case MIN:
          query.append(String.format(" AND displayDate < '%s-%s-%s'", d
              .getYear(), d.getMonthOfYear(), d.getDayOfMonth()));
          break;
        }
      }

      /*
       * Determine categories filter condition
       */
      if (!filter.getDocumentToggleFilterCondition().getValue()) {
        query.append(" AND CONTENTTYPE != 'DOCUMENT'");
      }
      if (!filter.getImageToggleFilterCondition().getValue()) {
        query.append(" AND CONTENTTYPE != 'IMAGE'");
      }
      if (!filter.getMessageToggleFilterCondition().getValue()) {
        query.append(" AND CONTENTTYPE != 'MESSAGE'");
      }
      if (!filter.getArchiveToggleFilterCondition().getValue()) {
        query.append(" AND CONTENTTYPE != 'ARCHIVE'");
        query.append(" AND CONTENTTYPE != 'RECOVERY'");
        query.append(" AND CONTENTTYPE != 'APPLICATION'");
      }
      if (!filter.getAudioToggleFilterCondition().getValue()) {
        query.append(" AND CONTENTTYPE != 'AUDIO'");
      }
      if (!filter.getVideoToggleFilterCondition().getValue()) {
        query.append(" AND CONTENTTYPE != 'VIDEO'");
      }
      if (!filter.getUnknownToggleFilterCondition().getValue()) {
        query.append(" AND CONTENTTYPE != 'UNKNOWN'");
      }

      /*
       * Determine size filter condition
       */

      NumericFilter filterSize = filter.getSizeFilterCondition();
      if (filterSize.getValue() != null) {
        long unit = 1;
        // Unit sequence 0 to 3 selects bytes, 1024, 1024 squared or 1024 cubed; any other value
        // leaves the unit at 1.
        switch (filterSize.getUnitSequence()) {
        case 0:
          unit = 1;
          break;
        case 1:
          unit = 1024;
          break;
        case 2:
          unit = 1024 * 1024;
          break;
        case 3:
          unit = 1024 * 1024 * 1024;
          break;
        }

        // The product is a long because unit is long, e.g. 4 with sequence 3 gives 4294967296,
        // beyond the int range; value 5, sequence 2 and MAX give " AND expectedSize < 5242880".
        switch (filterSize.getLimitType()) {
        case EQUALS:
          query.append(" AND expectedSize = "
              + ((filterSize.getValue()).intValue() * unit));
          break;
        case MAX:
          query.append(" AND expectedSize < "
              + ((filterSize.getValue()).intValue() * unit));
          break;
        case MIN:
          query.append(" AND expectedSize > "
              + ((filterSize.getValue()).intValue() * unit));
          break;
        }
      }

      return query.toString();
    } else {
      return "";
    }

  }

  /**
   * Adds one NOT LIKE condition per block-list entry that applies to this group, on poster for
   * author blocks and on subject otherwise; an author block on "Spam" gives " AND lower(poster)
   * not like '%spam%'", and an empty list gives "".
   */
  private String buildWhereClauseFromBlockList(String newsgroupName) {
    List<BlockListEntry> blockList = CoreServicesProviderImpl.get().getUserConfigurationService().getBlockList();
    StringBuilder builder = new StringBuilder();
    List allNewsgroups = CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions();
    for(BlockListEntry entry : blockList) {
      if(entry.isApplicableToNewsgroup(newsgroupName, allNewsgroups)) {
        String sanitizedString = escapeString(entry.getKeyword());
        if(entry.isAuthorBlock()) {
          builder.append(String.format(" AND lower(poster) not like '%%%1$s%%'", sanitizedString.toLowerCase()));
        }
        else {
          builder.append(String.format(" AND lower(displaySubject) not like '%%%1$s%%'", sanitizedString.toLowerCase()));
        }
      }
    }
    return builder.toString();
  }

  /**
   * The integer ids it returns are the kind of key getNodeFor accepts.
   */
  public List<Integer> getGroupRootNodeIdentifiersForGroup(String newsgroupName) {
    Session session = CoreServicesProviderImpl.get().currentSession();
    // Read-only, giving root node ids in display-date order with the id breaking ties.
    final Query nodeQuery = session.createQuery("select cast(id as integer) from Node where " +
        "groupName = :groupName and parent is null order by displayDate, id");
    nodeQuery.setString("groupName", newsgroupName);
    nodeQuery.setReadOnly(true);
    List<Integer> result = nodeQuery.list();
    return result;
  }

  /**
   * Requires both id and group to match, so an id belonging to another group gives null.
   */
  public Node getNodeFor(int groupKey, String newsgroupName) {
    final Criteria nodeCriteria = CoreServicesProviderImpl.get().currentSession().createCriteria(Node.class);
    nodeCriteria.add(Restrictions.eq("id", Long.valueOf(groupKey)));
    nodeCriteria.add(Restrictions.eq("groupName", newsgroupName));
    Node result = (Node) nodeCriteria.uniqueResult();
    return result;
  }

  /**
   * Checks the name for null before any transaction begins; as a bulk delete, it leaves objects
   * already loaded in the session untouched.
   */
  public void clearNodesForNewsgroup(String newsgroupName) {
    Preconditions.notNull(newsgroupName, "groupName");
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.getTransaction().begin();
    final Query query = session.createQuery("delete from Node where groupName = :groupName");
    query.setString("groupName", newsgroupName);
    query.executeUpdate();
    session.getTransaction().commit();
  }

  /**
   * Deletes the nodes of every group, not just one.
   */
  public void clearAllNodes() {
    Session session = CoreServicesProviderImpl.get().currentSession();
    session.getTransaction().begin();
    final Query query = session.createQuery("delete from Node");
    query.executeUpdate();
    session.getTransaction().commit();
  }

  /**
   * Turns each single quote into an underscore, so "it's" becomes "it_s", which as a LIKE pattern
   * matches any one character in that place.
   */
  private static String escapeString(String str) {
      return str.replaceAll("'", "_");
  }


}
