/*
 * Presents one newsgroup's articles to Qt views as a tree model, either as threads (root nodes
 * with nested replies) or as one flat list, read through the node DAO. indexData fetches the
 * sorted and filtered root identifiers into roots, and Qt then calls index, parent, rowCount,
 * hasChildren and data, which turn each index's internal id back into a Node through a small cache
 * plus DAO reconnect or get. Event-bus handlers for job completion, mark-as-read and view
 * switching hand their work to the GUI thread, then reindex or emit dataChanged. Per-node
 * DownloadTracker objects record download jobs and progress, and a 100 ms timer repaints their
 * rows while any of those downloads are running. The constructor registers the listener and
 * subscriptions, and disposed() removes them.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.NodeInfo;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.content.dao.NodeDao;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.newsgroup.NewsgroupProvider;
import com.valtanix.browser.desktop.newsgroup.OverviewActiveJobListener;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.common.util.LRUMap;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.MarkNewsgroupReadEvent;
import com.valtanix.workengine.event.events.content.SwitchThreadListViewForGroupEvent;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.Results;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class ContentDisplayModel extends QAbstractItemModel implements ContentModel, OverviewActiveJobListener {

    /**
     * Starts on column 3, which headerData labels as the posted date, in descending order. sort()
     * changes both values, and indexData passes them to the DAO.
     */
    private int sortColumn = 3;
    private Qt.SortOrder sortOrder = Qt.SortOrder.DescendingOrder;

    /**
     * Kept so that later reindexing by sort, reload or view switch still applies the current
     * search filter.
     */
    private SearchFilter lastSearchFilter;

    /**
     * Custom role numbers that data() answers alongside the standard Qt roles. Each view must ask
     * for the same numbers.
     */
    public static final int CONTENT_PREVIEW_CLICK_ROLE = 32;
    public static final int CONTENT_HAS_BEEN_READ_ROLE = 33;
    public static final int CONTENT_SORT_ROLE = 34;
    public static final int AUTHOR = 35;
    public static final int CONTENT_DOWNLOAD_ID = 36;
    public static final int DISPLAY_NODE = 37;
    public static final int NODE_TYPE = 38;
    public static final int INDEXED_NODE = 39;
    public static final int EXPAND_TO_DEPTH = 40;
    public static final int DOWNLOAD_PROGRESS = 41;
    public static final int DOWNLOAD_ACTIVE_JOB = 42;
    public static final int INDEXED_NODE_STATE = 43;
    public static final int SHOW_IN_FILE_BROWSER_PATH = 44;
    public static final int WIDTH_OF_DECORATION = 45;
    public static final int HAS_BEEN_READ = 46;


    /**
     * Returned by the INDEXED_NODE_STATE role. NON_BINARY is used for message nodes, and IDLE for
     * nodes that have no download tracker.
     */
    public enum State {
        IDLE,
        DOWNLOADING,
        DOWNLOADED,
        PAUSED,
        STOPPED,
        ERRORED,
        NON_BINARY
    }

    private static final Logger log = Logger.getLogger(ContentDisplayModel.class);

    private NewsgroupProvider newsgroupProvider;

    private static final AtomicInteger atomicId = new AtomicInteger(0);
    /**
     * True shows threads (only roots at the top level, and children can expand). False shows every
     * node of the group as a flat list.
     */
    private boolean threaded = true;

    /**
     * Nodes cached by id so repeated Qt callbacks skip DAO loads. Entries may be missing or
     * evicted, so every reader falls back to a DAO get on a miss.
     */
    private Map<Long, Node> nodeIdToNodeCacheMap = new LRUMap<Long, Node>(50);
    /**
     * Parent indexes computed by parent(), keyed by the child's internal id. Cleared together with
     * the node cache.
     */
    private Map<Long, QModelIndex> parentCacheMap = new LRUMap<Long, QModelIndex>(50);

    /**
     * Top-level rows in display order as returned by the DAO. Row i of the invisible root is
     * roots.get(i), and its id becomes the index's internal id.
     */
    private ArrayList<NodeInfo> roots = new ArrayList<NodeInfo>();

    private AtomicInteger atomicRootRowCount = new AtomicInteger(0);

    /**
     * The overview job being waited on. Set by setActiveOverviewJob and cleared when its
     * JobCompletedEvent arrives.
     */
    private ActiveJob overviewJob;

    /**
     * Emitted on the GUI thread after the tracked overview job completes, whether or not a reload
     * happened.
     */
    public final QSignalEmitter.Signal0 overviewJobFinished = new QSignalEmitter.Signal0();

    private int dataCount = 0;

    /**
     * Download trackers keyed by node id (the index's internal id). An entry is reused when the
     * same node gets a new job.
     */
    private final Map<Long, DownloadTracker> indexToDownloadTrackerMap = new HashMap<Long, DownloadTracker>();

    private static final String BLANK = "";

    /**
     * The listener and the event subscriptions are set up before populateLatestContent runs, so
     * callbacks it triggers reach this model. roots stays empty until sort, filter, reload or a
     * view switch calls indexData.
     */
    public ContentDisplayModel(QObject parent, NewsgroupProvider newsgroupProvider) {
        super(parent);
        this.newsgroupProvider = newsgroupProvider;
        this.newsgroupProvider.addOverviewActiveJobListener(this);
        AnnotationProcessor.process(this);
        log.debug("Opening display for " + newsgroupProvider.getNewsgroup());
        this.newsgroupProvider.populateLatestContent();
        log.info("Creating: " + this);
    }

    @Override
    public void sort(int sortColumn, Qt.SortOrder sortOrder) {
        // The new order is stored before reindexing, because indexData reads these fields when
        // querying the DAO.
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        clearLocalStores();
        indexData();
    }

    public void filter(SearchFilter lastSearchFilter) {
        // Only the filter changes here. Sort settings are kept, and indexData clears the caches
        // itself.
        this.lastSearchFilter = lastSearchFilter;
        indexData();
    }

    /**
     * Empties the caches and the root list, leaving no rows. Callers must reindex or reset the
     * model before views read again.
     */
    private void clearLocalStores() {
        this.nodeIdToNodeCacheMap.clear();
        this.parentCacheMap.clear();
        this.roots.clear();
        this.atomicRootRowCount.set(0);
    }

    /**
     * Drops cached nodes before closing the shared session, since nodes loaded in that session are
     * not reused after it closes. roots is kept, so row positions stay valid.
     */
    private void closeSession() {
        this.nodeIdToNodeCacheMap.clear();
        this.parentCacheMap.clear();
        CoreServicesProviderImpl.get().currentSession().close();
    }

    @Override
    protected void disposed() {
        // Undoes the constructor's registrations and stops the repaint timer. Each tracker is
        // unsubscribed as well, so no event handlers remain attached to a disposed model.
        log.info("Disposing: " + this);
        clearLocalStores();
        newsgroupProvider.removeOverviewActiveJobListener(this);
        AnnotationProcessor.unprocess(this);
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        indexesUpdating.clear();
        for (DownloadTracker tracker : indexToDownloadTrackerMap.values()) {
            AnnotationProcessor.unprocess(tracker);
        }
        indexToDownloadTrackerMap.clear();
        super.disposed();
    }

    @EventSubscriber(eventClass = JobCompletedEvent.class)
    public void onJobCompletedEvent(JobCompletedEvent event) {
        // Only the overview job recorded by setActiveOverviewJob is handled here. Download jobs
        // are handled by their DownloadTracker.
        if (event.getJob().equals(overviewJob)) {
            this.overviewJob = null;

            boolean isArticlesProcessedFinal = false;

            if (event.getJob().getState() == JobState.COMPLETE_SUCCESS) {
                Results results = event.getJob().getResults();
                if (results != null) {
                    Object firstResultForField = results.getFirstResultForField(ResultField.NUMBER_OF_PROCESSED_ARTICLES);
                    // Reload is warranted only when the job succeeded and reported a positive Long
                    // count. A result of 0L, a missing result or a non-Long value leaves the flag
                    // false.
                    isArticlesProcessedFinal = (firstResultForField != null && firstResultForField instanceof Long && ((Long) firstResultForField) > 0);
                }
            }

            // Copied into a final local so the anonymous Runnable can read it.
            final boolean isArticlesProcessedFinalCopy = isArticlesProcessedFinal;

            // The event may arrive off the GUI thread, and model resets and signals must happen on
            // the GUI thread.
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                @Override
                public void run() {
                    if (isArticlesProcessedFinalCopy) {
                        // only reload group if some articles were added
                        reloadGroup();
                    }
                    overviewJobFinished.emit();
                }
            });
        }
    }

    private void indexData() {
        // beginResetModel and endResetModel bracket the rebuild, so views drop all existing
        // indexes and ask for row counts again after roots is refilled.
        beginResetModel();
        log.info("Beginning index data for " + newsgroupProvider.getNewsgroup().getName());
        clearLocalStores();
        List rootNodeIdentifiersForGroup;
        // Threaded mode loads only thread roots, and children come later through index() and
        // rowCount(). Flat mode loads every node of the group as a top-level row.
        if (threaded) {
            rootNodeIdentifiersForGroup = CoreServicesProviderImpl.get().getNodeDao()
                    .getRootNodeIdentifiersForGroup(newsgroupProvider.getNewsgroup().getName(),
                            NodeDao.SortColumn.forColumn(sortColumn),
                            sortOrder == Qt.SortOrder.DescendingOrder ? NodeDao.SortOrder.DESC : NodeDao.SortOrder.ASC,
                            lastSearchFilter, true);
        } else {
            rootNodeIdentifiersForGroup = CoreServicesProviderImpl.get().getNodeDao()
                    .getAllNodeIdentifiersForGroup(newsgroupProvider.getNewsgroup().getName(),
                            NodeDao.SortColumn.forColumn(sortColumn),
                            sortOrder == Qt.SortOrder.DescendingOrder ? NodeDao.SortOrder.DESC : NodeDao.SortOrder.ASC,
                            lastSearchFilter, true);
        }

        // add it to the cache
        if (rootNodeIdentifiersForGroup != null) {
            // The DAO returns a raw List, and its elements are treated as NodeInfo.
            for (NodeInfo info : (List<NodeInfo>) rootNodeIdentifiersForGroup) {
                roots.add(info);
            }
        }
        endResetModel();
        log.info("Finished index data for " + newsgroupProvider.getNewsgroup().getName());
    }

    public Newsgroup getNewsgroup() {
        return newsgroupProvider.getNewsgroup();
    }

    public void reloadGroup() {
        // Closing the session first makes indexData and later data() calls load nodes freshly
        // instead of using stale instances.
        closeSession();
        indexData();
    }

    @Override
    public int columnCount(QModelIndex qModelIndex) {
        return DisplayColumn.getNumberOfColumns();
    }

    @Override
    public Object headerData(int section, Qt.Orientation orientation, int role) {
        // Role 0 is Qt's DisplayRole and role 3 its ToolTipRole. Both map the sections 0 to 5 that
        // getValueForColumn uses to message keys in the CONTENT bundle.
        if (role == 0) {
            String headerName = null;
            switch (section) {
                case 0:
                    // Column 0 holds the node itself (drawn with the decoration), so it gets an
                    // empty header.
                    return ContentDisplayModel.BLANK;
                case 1:
                    headerName = "column_header_type";
                    break;
                case 2:
                    headerName = "Subject";
                    break;
                case 3:
                    headerName = "column_header_posted_date";
                    break;
                case 4:
                    headerName = "column_header_bytes";
                    break;
                case 5:
                    headerName = "column_header_author";
                    break;
                default:
                    break;
            }
            return DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, headerName);
        } else if (role == 3) {
            String headerName = null;
            switch (section) {
                case 0:
                    return ContentDisplayModel.BLANK;
                case 1:
                    headerName = "column_header_type_tooltip";
                    break;
                case 2:
                    headerName = "column_header_name_tooltip";
                    break;
                case 3:
                    headerName = "column_header_posted_date_tooltip";
                    break;
                case 4:
                    headerName = "column_header_bytes_tooltip";
                    break;
                case 5:
                    headerName = "column_header_author_tooltip";
                    break;
                default:
                    break;
            }
            return DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, headerName);
        } else {
            return super.headerData(section, orientation, role);
        }

    }

    @EventSubscriber(eventClass = MarkNewsgroupReadEvent.class)
    public void receiveNewsgroupReadEvent(MarkNewsgroupReadEvent event) {
        // Events for other newsgroups are ignored.
        if (!newsgroupProvider.getNewsgroup().getName().equals(event.getNewsgroupName())) return;
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            @Override
            public void run() {
                log.info("Cleaning up after marking all as read");
                // Discards cached nodes so the next data() calls load the updated read flags from
                // the DAO.
                closeSession();
                if (roots.isEmpty()) return;
                // Repaints column 0 of every root row. For example, with 3 roots the range is row
                // 0 to row 2, using each root's id as the internal id.
                dataChanged.emit(createIndex(0, 0, (roots.get(0)).getId()), createIndex(roots.size() - 1, 0, (roots.get(roots.size() - 1)).getId()));
            }
        });
    }

    @Override
    public Object data(QModelIndex index, int role) {
        // The index's internal id is the node id. The node is found in the cache or loaded, and
        // reconnected to the current session if it came from the cache.
        Node node;
        if (!nodeIdToNodeCacheMap.containsKey(index.internalId())) {
            // place node in cache
            node = CoreServicesProviderImpl.get().getNodeDao().get(index.internalId());
            if (node == null) {
                log.error(String.format("Could not find node for %d, %s", index.internalId(), newsgroupProvider.getNewsgroup().getName()));
                return null;
            }
            nodeIdToNodeCacheMap.put(index.internalId(), node);
        } else {
            // found in cache
            node = nodeIdToNodeCacheMap.get(index.internalId());
            // reconnect may return a different instance, for example after closeSession. The cache
            // then stores the new one so later calls reuse it.
            Node reconnected = CoreServicesProviderImpl.get().getNodeDao().reconnect(node);
            if (reconnected != node) {
                node = reconnected;
                nodeIdToNodeCacheMap.put(index.internalId(), node);
            }
        }

        switch (role) {
            case Qt.ItemDataRole.DisplayRole:
                return getValueForColumn(node, index.column());
            case Qt.ItemDataRole.DecorationRole:
                // Only column 0 shows an icon: the new-message icon for a thread node that has
                // unread children.
                if (index.column() != 0) return null;
                if (threaded && node.getNumberOfUnreadChildren() > 0)
                    return ContentTypeIcons.getNewMessageIcon();
                return null;
            case Qt.ItemDataRole.FontRole:
                // Unread nodes are shown bold, and every row's size follows the application font
                // plus the user's preferred delta.
                QFont font = QApplication.font();
                if (node.isHasBeenRead()) {
                    font.setBold(false);
                } else {
                    font.setBold(true);
                }
                font.setPointSize(font.pointSize() + Browser.getInstance().getPreferredFontDelta());
                return font;
            case Qt.ItemDataRole.SizeHintRole:
                return new QSize(20, 30);
            // Reading this role has side effects. It reloads the node, marks it read through
            // walkHasBeenRead(true), saves it, and repaints columns 0 to 5 of the clicked row.
            case CONTENT_PREVIEW_CLICK_ROLE:
                if (log.isDebugEnabled())
                    log.debug(String.format("clicked on qmodelIndex = %d,%d,%d and got node = %s", index.row(), index.column(), index.internalId(), node));
                Node freshNode = CoreServicesProviderImpl.get().getNodeDao().get(node.getId());
                if (!freshNode.isHasBeenRead()) {
                    freshNode.walkHasBeenRead(true);
                    CoreServicesProviderImpl.get().getNodeDao().save(freshNode);
                    dataChanged.emit(createIndex(index.row(), 0, freshNode.getId()), createIndex(index.row(), 5, freshNode.getId()));
                }
                return freshNode;
            case CONTENT_HAS_BEEN_READ_ROLE:
                return node.isHasBeenRead();
            case HAS_BEEN_READ:
                return node.isHasBeenRead();
            case CONTENT_SORT_ROLE:
                return null;
            case AUTHOR:
                return node.getPoster();
            case NODE_TYPE:
                return node.getContentType();
            case DISPLAY_NODE:
                return node;
            case CONTENT_DOWNLOAD_ID:
                return node.getId();
            case INDEXED_NODE:
                return node;
            case DOWNLOAD_PROGRESS:
                // Progress exists only for nodes that have a tracker, and null otherwise.
                final DownloadTracker downloadTracker = indexToDownloadTrackerMap.get(index.internalId());
                return downloadTracker == null ? null : downloadTracker.getDownloadPercentage();
            case DOWNLOAD_ACTIVE_JOB:
                final DownloadTracker downloadTracker2 = indexToDownloadTrackerMap.get(index.internalId());
                return downloadTracker2 == null ? null : downloadTracker2.getJob();
            case INDEXED_NODE_STATE:
                if (node.getContentType() == ContentType.MESSAGE) {
                    return State.NON_BINARY;
                } else {
                    final DownloadTracker downloadTracker1 = indexToDownloadTrackerMap.get(index.internalId());
                    return downloadTracker1 == null ? State.IDLE : downloadTracker1.getState();
                }
            // The session is closed first so the processed contents reflect the latest downloads.
            // The path returned is that of the first content that is neither MESSAGE nor HEADERS.
            case SHOW_IN_FILE_BROWSER_PATH:
                closeSession();
                Node freshNode2 = CoreServicesProviderImpl.get().getNodeDao().get(node.getId());
                if (freshNode2.getProcessedContents() == null || freshNode2.getProcessedContents().isEmpty()) {
                    return null;
                }
                for (ProcessedContent processedContent : freshNode2.getProcessedContents())
                    if (processedContent.getType() != ContentType.MESSAGE &&
                            processedContent.getType() != ContentType.HEADERS) {
                        return processedContent.getFile().getAbsolutePath();
                    }
                return null;
            case WIDTH_OF_DECORATION:
                // indentation grows with the depth of the node in its thread
                int depth = 1;
                Node ancestor = node;
                while (ancestor.getParent() != null) {
                    ancestor = CoreServicesProviderImpl.get().getNodeDao().reconnect(ancestor.getParent());
                    depth++;
                }
                return 10 * depth;
            case EXPAND_TO_DEPTH:
                // A read node points the view to its first unread child. An unread node points to
                // itself.
                if (node.isHasBeenRead()) {
                    return determineIndexForNodeUnderIndex(node.getFirstUnreadChild(), index, node);
                } else {
                    return index;
                }

        }
        return null;
    }

    /**
     * Returns index itself when the child is the same node or has no parent. Otherwise its row is
     * its position among its parent's children, so a third child gives row 2, with column 0 and
     * the child's id.
     */
    private QModelIndex determineIndexForNodeUnderIndex(Node unreadChild, QModelIndex index, Node parentNode) {
        if (unreadChild == parentNode || unreadChild.getParent() == null) {
            return index;
        }
        int row = 0;
        Iterator iterator = (unreadChild.getParent()).getChildren().iterator();
        while (iterator.hasNext() && !unreadChild.equals((Node) iterator.next())) row++;
        return createIndex(row, 0, unreadChild.getId());
    }

    /**
     * Column numbers match the header sections: 0 is the node, 1 the type, 2 the subject, 3 the
     * date, 4 the expected size and 5 the poster.
     */
    private Object getValueForColumn(Node node, int column) {
        switch (column) {
            case 0:
                return node;
            case 1:
                return node.getContentType();
            case 2:
                return node.getDisplaySubject();
            case 3:
                return node.getDate();
            case 4:
                return node.getExpectedSize();
            case 5:
                return node.getPoster();
            default:
                // invalid column index
                return node;
        }
    }

    @Override
    public QModelIndex index(int row, int column, QModelIndex index) {

        // A null parent means the invisible root, so the row selects an entry of roots directly.
        if (index == null) {
            // get the root
            return createIndex(row, column, (roots.get(row)).getId());
        }

        // Reconnects the cached parent node, or loads it by id on a cache miss. The node must be
        // present to list its children.
        Node node = CoreServicesProviderImpl.get().getNodeDao().reconnect(nodeIdToNodeCacheMap.get(index.internalId()));
        if (node == null) {
            node = CoreServicesProviderImpl.get().getNodeDao().get(index.internalId());
            if (node == null) {
                log.warn("Could not find node for id = " + index.internalId());
                return null;
            }
            nodeIdToNodeCacheMap.put(index.internalId(), node);
        }

        // Children are copied into an array in iteration order, and that order defines row
        // numbers. parent() counts positions the same way.
        Node[] nodes = node.getChildren().toArray(new Node[node.getNumberOfChildren()]);
        if (row < nodes.length) {
            if (column == 0) {
                // this is a hint that this is the first column being accessed
                // this is important because it is valid that a node item does not have column = 0
                nodeIdToNodeCacheMap.put(nodes[row].getId(), nodes[row]);
            }
            return createIndex(row, column, nodes[row].getId());
        }

        // Rows beyond the child count produce a warning and a null index.
        log.warn(String.format("Asked for the child at row %d, but only %d children", row, nodes.length));
        return null;

    }

    @Override
    public QModelIndex parent(QModelIndex index) {
        if (index == null) {
            return null;
        }
        // A parent index computed earlier is returned at once. The cache is cleared by
        // clearLocalStores and closeSession.
        final QModelIndex cachedParentIndex = parentCacheMap.get(index.internalId());

        // use the cache if it is filled
        if (cachedParentIndex != null) {
            return cachedParentIndex;
        }

        // if this is a root node
        if (roots.size() > index.row() && roots.get(index.row()) != null && roots.get(index.row()).getId() == index.internalId()) {
            // is a root index
            return null;
        }

        Node node = CoreServicesProviderImpl.get().getNodeDao().reconnect(nodeIdToNodeCacheMap.get(index.internalId()));
        if (node == null) {
            node = CoreServicesProviderImpl.get().getNodeDao().get(index.internalId());
            if (node == null) {
                log.warn("Could not find node for internal id = " + index.internalId());
                return null;
            }
            nodeIdToNodeCacheMap.put(index.internalId(), node);
        }

        if (node.getParent() == null) {
            return null;
        }

        Node parentNode = CoreServicesProviderImpl.get().getNodeDao().reconnect(node.getParent());
        long parentId = parentNode.getId();
        int parentRow = 0;
        // The parent's own row is needed. A parentless parent is found by id in roots, and if it
        // is not found there parentRow stays 0. Otherwise parentRow is its position among the
        // grandparent's children, so a second child gives row 1.
        if (parentNode.getParent() == null) {
            for (int i = 0; i < roots.size(); i++) {
                if (roots.get(i).getId() == parentId) {
                    parentRow = i;
                    break;
                }
            }
        } else {
            Node grandParent = CoreServicesProviderImpl.get().getNodeDao().reconnect(parentNode.getParent());
            Iterator iterator = grandParent.getChildren().iterator();
            while (iterator.hasNext() && !parentNode.equals((Node) iterator.next())) parentRow++;
        }

        QModelIndex parentIndex = createIndex(parentRow, 0, parentId);

        // store in cache
        parentCacheMap.put(index.internalId(), parentIndex);

        return parentIndex;
    }

    @Override
    public int rowCount(QModelIndex index) {
        // A null index is the invisible root, whose children are exactly the roots.
        if (index == null) {
            return roots.size();
        }

        Node node = CoreServicesProviderImpl.get().getNodeDao().reconnect(nodeIdToNodeCacheMap.get(index.internalId()));
        if (node == null) {
            node = CoreServicesProviderImpl.get().getNodeDao().get(index.internalId());
            if (node == null) {
                log.warn("Could not find node for id = " + index.internalId());
                return 0;
            }
            nodeIdToNodeCacheMap.put(index.internalId(), node);
        }

        // Nodes that can't be found report no rows instead of failing the view.
        return node.getNumberOfChildren();
    }

    @Override
    public boolean hasChildren(QModelIndex index) {
        if (index == null) {
            // The invisible root has children whenever any roots were loaded.
            return roots.size() > 0;
        } else if (threaded && index.column() == 0) {
            if (roots.size() > index.row() && roots.get(index.row()) != null && roots.get(index.row()).getId() == index.internalId()) {
                // is a root index
                return roots.get(index.row()).getNumberOfChildren() > 0;
            }

            Node node = CoreServicesProviderImpl.get().getNodeDao().reconnect(nodeIdToNodeCacheMap.get(index.internalId()));
            if (node == null) {
                node = CoreServicesProviderImpl.get().getNodeDao().get(index.internalId());
                if (node == null) {
                    log.warn("Could not find node for id = " + index.internalId());
                    return false;
                }
                nodeIdToNodeCacheMap.put(index.internalId(), node);
            }

            return node.getNumberOfChildren() > 0;
        }
        return false;
    }

    public void setActiveOverviewJob(ActiveJob overviewJob) {
        // Only one overview job is tracked at a time. A second one is logged and ignored until the
        // first one's completion clears the field.
        if (this.overviewJob != null) {
            log.error(String.format("Overview job %d was already running when setActiveOverviewJob gave me %d",
                    this.overviewJob.getId(), overviewJob.getId()));
        } else {
            this.overviewJob = overviewJob;
        }
    }

    public void addJobToIndex(ActiveJob job, QModelIndex index) {
        // One tracker per node id. A new job for the same node replaces the job on the existing
        // tracker.
        DownloadTracker tracker = indexToDownloadTrackerMap.get(index.internalId());
        if (tracker == null) {
            tracker = new DownloadTracker(index);
            indexToDownloadTrackerMap.put(index.internalId(), tracker);
        }
        tracker.setJob(job);
    }

    @EventSubscriber(eventClass = SwitchThreadListViewForGroupEvent.class)
    public void receiveSwitchThreadListViewForGroupEvent(SwitchThreadListViewForGroupEvent event) {
        // Ignores the event when this model has no group name, or when the event names another
        // group.
        if (newsgroupProvider.getNewsgroup() == null || StringUtils.isBlank(newsgroupProvider.getNewsgroup().getName())) return;
        if (!StringUtils.equals(newsgroupProvider.getNewsgroup().getName(), event.getNewsgroupName())) return;

        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            @Override
            public void run() {
                // Flips between threaded and flat mode on the GUI thread, then reloads roots for
                // the new mode.
                threaded = !threaded;
                indexData();
            }
        });
    }

    /**
     * Indexes with running downloads, repainted on every timer tick. Used only on the GUI thread.
     */
    private Set<QModelIndex> indexesUpdating = Collections.newSetFromMap(new HashMap<QModelIndex, Boolean>());
    private QTimer timer;

    private void addUpdatingIndex(final QModelIndex index) {
        // Runs on the GUI thread because QTimer and model signals belong there. A timer is created
        // only when none exists, so one 100 ms timer serves all running downloads.
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            @Override
            public void run() {
                indexesUpdating.add(index);
                if (timer == null) {
                    timer = new QTimer();
                    // The slot is connected by its name string, so renaming emitDataChanged breaks
                    // the repaint.
                    timer.timeout.connect(ContentDisplayModel.this, "emitDataChanged()");
                    timer.start(100);
                }
            }
        });
    }

    private void removeUpdatingIndex(final QModelIndex index) {
        // The timer stops once the last running index is removed. A final dataChanged shows the
        // finished state even after the timer is gone.
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            @Override
            public void run() {
                indexesUpdating.remove(index);
                if (indexesUpdating.size() == 0 && timer != null) {
                    timer.stop();
                    timer = null;
                }
                index.model().dataChanged.emit(index, index);
            }
        });
    }

    /**
     * Emits one dataChanged per running index on each tick so the progress shown refreshes.
     */
    private void emitDataChanged() {
        for (QModelIndex index : indexesUpdating) {
            index.model().dataChanged.emit(index, index);
        }
    }

    /**
     * Follows one node's download job. It subscribes to job-completion and progress events only
     * while a download job is set, and reports state and progress to data().
     */
    private class DownloadTracker {
        private ActiveJob job = null;
        private State state = State.IDLE;
        private String showInFileBrowserPath = null;
        private int downloadPercentage;
        private QModelIndex qModelIndex;

        private DownloadTracker(QModelIndex qModelIndex) {
            this.qModelIndex = qModelIndex;
        }

        public ActiveJob getJob() {
            return job;
        }

        public void setJob(ActiveJob job) {
            // Only FileDownloadJob instances are tracked. They subscribe this tracker to job
            // events and start the repaint timer. Any other job is logged and leaves the state
            // IDLE.
            if (job instanceof FileDownloadJob) {
                this.job = job;
                state = State.DOWNLOADING;
                AnnotationProcessor.process(this);
                addUpdatingIndex(qModelIndex);
            } else {
                log.error("Invalid Job Type: " + job);
                state = State.IDLE;
            }
        }

        public State getState() {
            // While a job is attached, the state comes from the job (PAUSED or DOWNLOADING). After
            // completion clears it, the stored result state is returned.
            if (job != null) {
                if (job.isPaused()) {
                    return State.PAUSED;
                } else {
                    return State.DOWNLOADING;
                }
            } else {
                return state;
            }
        }

        public String getShowInFileBrowserPath() {
            return showInFileBrowserPath;
        }

        public int getDownloadPercentage() {
            return downloadPercentage;
        }

        @EventSubscriber(eventClass = JobCompletedEvent.class)
        public void jobCompleted(final JobCompletedEvent event) {
            // Ignores events for other jobs, and events after the job has been detached.
            if (event == null || job == null || event.getJob().getId() != job.getId())
                return;
            // Unsubscribes at once, so this tracker gets no further events until setJob subscribes
            // it again.
            AnnotationProcessor.unprocess(DownloadTracker.this);
            log.debug("received jobCompletedEvent: " + event);

            // The stored state is set now, but getState keeps reporting from the job until the
            // GUI-thread step below clears it.
            if (job.isStopped()) {
                state = State.STOPPED;
            } else {
                state = job.isSuccess() ? State.DOWNLOADED : State.ERRORED;
            }

            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                @Override
                public void run() {
                    // Copies the file browser path and detaches the job on the GUI thread. It then
                    // stops tracking this index, which also triggers the final repaint.
                    if (job instanceof FileDownloadJob) {
                        showInFileBrowserPath = ((FileDownloadJob) job).getFileDownloadContent().getShowInFileBrowserPath();
                    }
                    job = null;
                    removeUpdatingIndex(qModelIndex);
                }
            });
        }

        @EventSubscriber(eventClass = ProgressingComponentEvent.class)
        public void onProgressingComponentEvent(ProgressingComponentEvent event) {
            if (job != null) {
                // Progress events are matched by identity against this tracker's job, and events
                // for other jobs are ignored.
                if (event.getProgressComponent().getProgressable() == job) {
                    downloadPercentage = event.getProgressComponent().getPercentDone();
                }
            }

        }
    }


    public int getSortColumn() {
        return sortColumn;
    }

    public Qt.SortOrder getSortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        // Includes the group, the view mode, the cache size and the overview job, for log lines
        // such as those from the constructor and disposed().
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("ContentDisplayModel {");
        sb.append("newsgroupProvider.getNewsgroup()=").append(newsgroupProvider.getNewsgroup());
        sb.append(", threaded=").append(threaded);
        sb.append(", nodeIdToNodeCacheMap.size()=").append(nodeIdToNodeCacheMap.size());
        sb.append(", atomicRootRowCount=").append(atomicRootRowCount);
        sb.append(", overviewJob=").append(overviewJob);
        sb.append(", dataCount=").append(dataCount);
        sb.append('}');
        return sb.toString();
    }
}
