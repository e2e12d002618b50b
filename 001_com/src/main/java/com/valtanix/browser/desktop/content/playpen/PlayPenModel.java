/*
 * A Qt item model that exposes the nodes of one newsgroup lazily. Each created index gets a new
 * running internal id, bigMap maps that id to a node id, and nodeMap caches Node objects by id,
 * falling back to the DAO. rowCount on the root must run first, because it sets numberOfTotalRows,
 * which canFetchMore and fetchMore use to reveal top-level rows in batches of 1000. parent returns
 * null on every path, so views see a flat list with three columns: subject, date and poster.
 */
package com.valtanix.browser.desktop.content.playpen;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.NodeInfo;
import com.valtanix.browser.content.dao.NodeDao;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

import java.util.List;

import org.apache.commons.collections.map.LRUMap;
import org.apache.log4j.Logger;

public class PlayPenModel extends QAbstractItemModel {

	private final String newsgroupName;

	/**
	 * Node cache keyed by node id; past 100 entries the least recently used is dropped.
	 */
	private LRUMap nodeMap = new LRUMap(100);
	private static final Logger log = Logger.getLogger(PlayPenModel.class);
	private final NodeDao nodeDao = CoreServicesProviderImpl.get().getNodeDao();
	/**
	 * Maps an index's internal id to a node id; past 1000 entries the oldest mappings go, and
	 * their indexes then resolve to no node.
	 */
	private LRUMap bigMap = new LRUMap(1000);
	private LRUMap bigAltMap = new LRUMap(1000);
	/**
	 * Grows on every index creation, so asking twice for the same cell gives two different
	 * internal ids.
	 */
	private int indexCount;
	private int indexCallCount;
	private int dataCallCount;
	
	private int numberOfRows;
	private int numberOfTotalRows;
	/**
	 * Ensures the group count is queried from the DAO only once.
	 */
	private boolean numberOfRowsDetermined = false;

	/**
	 * Loaded on the first index call, sorted by date with the newest first; root rows index into
	 * it by position.
	 */
	private List<NodeInfo> nodeIds;
	
	public PlayPenModel(QObject parent, String newsgroupName) {
		super(parent);
		this.newsgroupName = newsgroupName;
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		// Only sections 0 to 2 are shown, given columnCount; section 0 has an empty title.
		if (role == Qt.ItemDataRole.DisplayRole) {
			String key = null;
			switch (section) {
			case 0:
				return "";
			case 1:
				key = "column_header_type";
				break;
			case 2:
				key = "Subject";
				break;
			case 3:
				key = "column_header_posted_date";
				break;
			case 4:
				key = "column_header_bytes";
				break;
			case 5:
				key = "column_header_author";
				break;
			}

			return DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, key);
		}

		return super.headerData(section, orientation, role);
	}

	@Override
	public int columnCount(QModelIndex parent) {
		// Matches the three cases handled by getNodeValueForColumn.
		return 3;
	}

	@Override
	public Object data(QModelIndex index, int role) {
		// Logs every data call at error level, together with its running count.
		log.error("data-" + ++dataCallCount);
		switch (role) {
		case Qt.ItemDataRole.DisplayRole:
			return getNodeValueForColumn(getNodeFromIndex(index), index.column());
		default:
			break;
		}

		return null;
	}

	private Object getNodeValueForColumn(Node node, int column) {
		if (node == null) {
			// an evicted mapping or a node the DAO no longer has shows nothing
			return null;
		}
		switch (column) {
		case 0:
			return node.getDisplaySubject();
		case 1:
			return node.getDate();
		case 2:
			return node.getPoster();
		default:
			// Only reachable for columns above 2, which columnCount never reports.
			return "Unhandled for column " + column;
		}
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		if (nodeIds == null) {
			// Every node of the group, as rowCount counts them, newest first.
			nodeIds = nodeDao.getAllNodeIdentifiersForGroup(newsgroupName, NodeDao.SortColumn.DATE, NodeDao.SortOrder.DESC, null, false);
		}

		if (parent == null) {
			// For a root row, row must be below the size of nodeIds.
			QModelIndex createIndex = createIndex(row, column, indexCount++);
			bigMap.put(createIndex.internalId(), nodeIds.get(row).getId());
			return createIndex;
		}

		// For a child row, the row picks from the parent node's children; a row past the end
		// yields a null index.
		Node nodeFromIndex = getNodeFromIndex(parent);
		Node[] nodes = nodeFromIndex.getChildren().toArray(new Node[nodeFromIndex.getChildren().size()]);

		Node numberX;
		if (row < nodes.length) {
			numberX = nodes[row];
			nodeMap.put(numberX.getId(), numberX);
		} else {
			log.error(String.format("asked for a child at row %d for node %s and only had %d children", row, nodeFromIndex, nodes.length));
			numberX = null;
		}
		
		return createIndexForNode(row, column, numberX);
	}

	private QModelIndex createIndexForNode(int row, int column, Node numberX) {
		if (numberX == null) {
			return null;
		}
		
		QModelIndex createIndex = createIndex(row, column, indexCount++);
		bigMap.put(createIndex.internalId(), numberX.getId());
		return createIndex;
	}

	@Override
	public QModelIndex parent(QModelIndex idx) {

		Node node = getNodeFromIndex(idx);

		if (node != null) {

			Node parent = node.getParent();

			if (parent == null) {
				// a root element has no parent index
				return null;
			}

			// Nothing is done here, so the method falls through to null.
			if (bigMap.containsValue(parent.getId())) {

			}
		}

		return null;
	}

	private Node getNodeFromIndex(QModelIndex idx) {
		if (idx == null) {
			return null;
		}
		long internalId = idx.internalId();
		// The long internal id is boxed to Long, the same key type that index stored.
		Long nodeId = (Long) bigMap.get(internalId);

		if (nodeId == null) {
			return null;
		}

		// On a cache miss the node comes from the DAO, and it is cached only if the DAO found it.
		Node node = (Node) nodeMap.get(nodeId);
		if (node == null) {
			node = nodeDao.get(nodeId);

			if (node != null) {
				nodeMap.put(node.getId(), node);
			}
		}

		return node;
	}

	@Override
	public void fetchMore(QModelIndex arg0) {
		// if arg0 is the root index, prefetch up to 1000 more rows
		if (arg0 == null) {
			// With 2500 total rows, successive calls insert rows 0–999, then 1000–1999, then
			// 2000–2499, because 2000 + 1000 exceeds 2500.
			if (numberOfRows + 1000 > numberOfTotalRows) {

				beginInsertRows(null, numberOfRows, numberOfTotalRows - 1);
				numberOfRows = numberOfTotalRows;
				endInsertRows();

			} else {

				beginInsertRows(null, numberOfRows, numberOfRows + 1000 - 1);
				numberOfRows += 1000;
				endInsertRows();
			}

		}
	}

	@Override
	public boolean canFetchMore(QModelIndex parent) {
		if (parent == null) {
			// Root rows remain while fewer rows have been revealed than the group holds.
			return numberOfRows < numberOfTotalRows;
		}

		Node nodeFromIndex = getNodeFromIndex(parent);

		for (Node child : nodeFromIndex.getChildren()) {
			// A child counts as unfetched while no index maps to its id.
			if (!bigMap.containsValue(child.getId())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int rowCount(QModelIndex parent) {
		if (parent == null) {
			if (!numberOfRowsDetermined) {
				// The long count is converted through its text form, so a count above the int
				// range throws NumberFormatException.
				numberOfTotalRows = Integer.valueOf(Long.toString(this.nodeDao.getRowCountForGroup(this.newsgroupName)));

				numberOfRowsDetermined = true;

				// Groups under 100 nodes are shown in full at once; larger groups start at 0 rows
				// and grow through fetchMore.
				if (numberOfTotalRows < 100) {
					numberOfRows = numberOfTotalRows;
				}
			}
			// the number of top level nodes for the current group
			return numberOfRows;
		}

		Node nodeFromIndex = getNodeFromIndex(parent);

		if (nodeFromIndex == null) {
			return 0;
		}

		// Uses the node's stored child count, not the size of its children list that index reads.
		return nodeFromIndex.getNumberOfChildren();
	}
}
