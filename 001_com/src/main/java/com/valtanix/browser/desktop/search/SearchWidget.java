/*
 * Shows search results from a SearchProvider in a sortable table, with a preview pane and download
 * controls for each row. A search runs on a background thread through SearchAction, and each batch
 * of results is added to the table on the GUI thread. Clicking a row's first column, the toolbar
 * button or the context menu fetches an NZB and then builds a file download job. The job and its
 * state are stored on the row's column-0 item under the custom roles declared below. Job ids are
 * mapped to table indexes so that progress and completion events can repaint the matching cell.
 * Signals are connected in the constructor and disconnected in disposed().
 */
package com.valtanix.browser.desktop.search;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.SimpleFileDownloadContent;
import com.valtanix.browser.content.nzb.FileDownloadContentNzbWriter;
import com.valtanix.browser.content.nzb.NzbParseException;
import com.valtanix.browser.content.nzb.NzbParser;
import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.browser.content.search.provider.NzbCallback;
import com.valtanix.browser.content.search.provider.SearchProvider;
import com.valtanix.browser.content.search.provider.SearchProviderException;
import com.valtanix.browser.content.search.provider.SearchResultsCallback;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.LoadingIndicatorWidget;
import com.valtanix.browser.desktop.MessageIndicatorWidget;
import com.valtanix.browser.desktop.ShowInFileBrowserAction;
import com.valtanix.browser.desktop.content.ContentTypeDelegate;
import com.valtanix.browser.desktop.content.FilterPanelWidget;
import com.valtanix.browser.desktop.contentpane.ContentPaneModel;
import com.valtanix.browser.desktop.contentpane.ContentPaneView;
import com.valtanix.browser.desktop.contentpane.ThreadableOwner;
import com.valtanix.browser.desktop.download.OpenDownloadPanelAction;
import com.valtanix.browser.desktop.newsgroup.SubscribeAction;
import com.valtanix.browser.desktop.newsgroup.SubscribeMultiAction;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.FontChangeSizeReceiver;
import com.valtanix.browser.desktop.util.StringFormatter;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.AlphabeticalSortTableWidgetItem;
import com.valtanix.browser.desktop.widget.MultiSelectionModel;
import com.valtanix.browser.desktop.widget.NumericalSortTableWidgetItem;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventHandler;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.valtanix.workengine.progress.ProgressableObject;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QToolBar;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class SearchWidget extends DisplayComponent implements SignalManager, FontChangeSizeReceiver, ThreadableOwner {

    /**
     * Signal that carries font size changes. It is connected to changeFontSize in connectSignals
     * and disconnected in disconnectSignals, and it is also passed to the ContentPaneView so the
     * preview follows the same font changes.
     */
    private final QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal;

    /**
     * Custom item-data roles used to attach objects to table items. SEARCH_RESULT_ROLE is set on
     * every cell of a row. DOWNLOAD_FILE_JOB_ROLE, DOWNLOAD_PROGRESS_ROLE and DOWNLOAD_PENDING are
     * only read and written on the column-0 item.
     */
    static final int PROCESSING_TASK_ROLE = 32;
    static final int SEARCH_RESULT_ROLE = 33;
    static final int DOWNLOAD_FILE_JOB_ROLE = 34;
    static final int DOWNLOAD_PROGRESS_ROLE = 35;
    static final int DOWNLOAD_PENDING = 36;

    /**
     * Column 0 holds the download button delegate and is the item that all per-row download state
     * lives on.
     */
    static final int SEARCH_RESULT_DELEGATE_COLUMN = 0;

    /**
     * Base row height in pixels. A positive font delta is added to it; a zero or negative delta
     * leaves it at 24.
     */
    private static final int ROW_HEIGHT = 24;
    private static final Logger log = Logger.getLogger(SearchWidget.class);

    private final QFrame searchFrame;
    private final CustomTableWidget searchResultsTable;
    private final MultiSelectionModel selectionModel;
    private final ContentPaneView contentPaneView;
    private final ContentPaneModel contentPaneModel;
    private final MessageIndicatorWidget messageIndicator;
    private final LoadingIndicatorWidget loadingIndicator;
    private final SearchFilterPanelWidget searchFilterPanelWidget;
    private final QSplitter mainSplitter;

    private final QMenu contextMenu;
    private final QAction downloadContentAction;
    private final QAction copyNzbToClipboardAction;
    private final QAction downloadMultipleContentAction;
    private final QAction fetchJoinAndDownloadAction;
    private final GroupColumnDelegate groupColumnDelegate;
    private final SearchResultDownloadButtonDelegate searchResultDownloadButtonDelegate;
    private final SearchProvider searchProvider;

    private final SearchFilter searchFilter;

    /**
     * Set on the first showEvent so that the browser-wide font delta is applied only once.
     */
    private boolean initializedFonts;

    /**
     * Splitter sizes saved for each orientation by toggleOrientation. Each stays null until that
     * orientation has been left once.
     */
    private List<Integer> lastSplitterVerticalSizes;

    private QToolBar toolBar;

    public static final String STYLESHEET =
            StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);

    private static final QPixmap DOWNLOAD_ICON = new QPixmap("classpath:icons/modern/download25.png");

    private List<Integer> lastSplitterHorizontalSizes;

    /**
     * Called for progress events of any component. Only ActiveJob progress whose job id is
     * registered in indexAnimatorMap is written into that row's DOWNLOAD_PROGRESS_ROLE. The write
     * is posted to the GUI thread because the event may arrive on another thread.
     */
    @EventSubscriber(eventClass = ProgressingComponentEvent.class)
    public void onProgressingComponentEvent(final ProgressingComponentEvent event) {

        final ProgressableObject progressable = event.getProgressComponent().getProgressable();

        if (progressable instanceof ActiveJob) {

            // The lookup returns null for jobs not started from this widget and for jobs that have
            // already completed and been removed, so those events are ignored.
            final QModelIndex index = indexAnimatorMap.get(((ActiveJob) progressable).getId());

            if (index != null) {
                ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                    public void run() {
                        getSearchResultsTable().model().setData(index,
                                event.getProgressComponent().getPercentDone(),
                                DOWNLOAD_PROGRESS_ROLE);
                    }
                });
            }
        }
    }

    // Repaints the tracked download cells periodically while any download is running
    private class IndexAnimatorMap<K, V> extends ConcurrentHashMap<K, QModelIndex> {


        /**
         * Removes the job's entry and then, on the GUI thread, repaints that cell one last time so
         * its final state is drawn. The size check runs inside the posted runnable, so the timer
         * stops only if the map is still empty when the runnable runs.
         */
        @Override
        public QModelIndex remove(Object o) {

            final QModelIndex index = super.remove(o);

            if (index != null) {
                ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                    @Override
                    public void run() {
                        // The timer is checked for null because remove may run for the last entry
                        // more than once, or after the timer has already been cleared.
                        if (size() == 0 && timer != null) {
                            timer.stop();
                            timer = null;
                        }

                        index.model().dataChanged.emit(index, index);
                    }
                });

            }

            return index;
        }

        /**
         * Shared 100 ms repaint timer. It is created lazily by put and stopped by remove when the
         * map becomes empty.
         */
        private QTimer timer;

        /**
         * The first put into an empty map starts the timer. Later puts reuse the running timer.
         * put is called from a GUI-thread runnable in downloadNzbContent, so the timer lives on
         * the GUI thread.
         */
        @Override
        public QModelIndex put(K k, QModelIndex qModelIndex) {

            QModelIndex retval = super.put(k, qModelIndex);

            if (timer == null) {
                timer = new QTimer();
                timer.timeout.connect(this, "emitDataChanged()");
                timer.start(100);
            }

            return retval;

        }

        /**
         * Slot for the timer. It emits dataChanged for every tracked cell every 100 ms, so
         * delegates redraw progress even when no progress event has arrived.
         */
        private void emitDataChanged() {

            Collection<QModelIndex> indexes = values();

            for (QModelIndex index : indexes) {
                index.model().dataChanged.emit(index, index);
            }

        }
    };

    private int preferredFontDelta = 0;
    /**
     * Maps active job id to the model index of its column-0 cell. Because of the overridden put
     * and remove, adding or removing entries also starts or stops periodic repainting.
     */
    private ConcurrentHashMap<Long, QModelIndex> indexAnimatorMap = new IndexAnimatorMap<Long, QModelIndex>();
    /**
     * Last result loaded into the preview. It is compared by reference, so clicking other cells of
     * the same row does not reload the preview or refetch the NZB.
     */
    private SearchResult lastDisplayedSearchResult;
    private QAction downloadAction;
    private final QLabel searchResultsLabel;

    /**
     * Builds the child widgets in dependency order. The table comes before the selection model,
     * which comes before the content pane view that needs that selection model. The signal field
     * is assigned before connectSignals uses it. Finally it registers event subscribers and starts
     * the first search.
     */
    public SearchWidget(final SearchFilter searchFilter, final SearchProvider searchProvider, final QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal) {

        this.searchFilter = searchFilter;
        this.searchProvider = searchProvider;

        setObjectName("searchWidget");

        this.searchFrame = new QFrame();
        searchFrame.setObjectName("searchFrame");

        mainSplitter = new QSplitter();
        mainSplitter.setObjectName("mainSplitter");

        // The filter panel receives the same SearchFilter instance that performSearch clones, so
        // edits made in the panel apply to the next search.
        this.searchFilterPanelWidget = new SearchFilterPanelWidget(this, searchFilter);

        searchResultsTable = new CustomTableWidget();
        searchResultsTable.setObjectName("searchTableWidget");

        searchResultDownloadButtonDelegate = new SearchResultDownloadButtonDelegate(this);

        // A custom selection model is installed on the table and shared with the preview view, so
        // both react to the same selection.
        selectionModel = new MultiSelectionModel(searchResultsTable.model(), this);
        selectionModel.setObjectName("multiSelectionModel");

        contentPaneModel = new ContentPaneModel(this);
        // Image detection is switched off, so the preview pane shows NZB/text content only.
        contentPaneModel.setDetectImages(false);

        contentPaneView = new ContentPaneView(selectionModel, contentPaneModel, textDisplaySizeChangedSignal, this);

        loadingIndicator = new LoadingIndicatorWidget();
        loadingIndicator.hide();
        // Both indicators are parented to the table, so they are drawn over the results area and
        // not placed in the layout.
        loadingIndicator.setParent(searchResultsTable);

        searchResultsLabel = new QLabel();
        searchResultsLabel.setObjectName("searchResultsLabel");

        messageIndicator = new MessageIndicatorWidget();
        messageIndicator.hide();
        messageIndicator.setParent(searchResultsTable);

        contextMenu = new QMenu();
        contextMenu.setObjectName("contextMenu");

        downloadContentAction = new DownloadContentAction(this);
        copyNzbToClipboardAction = new CopyNzbToClipboardAction(this);
        downloadMultipleContentAction = new DownloadMultipleContentAction(this);
        fetchJoinAndDownloadAction = new FetchJoinAndDownloadAction(this);

        groupColumnDelegate = new GroupColumnDelegate(this);
        
        this.textDisplaySizeChangedSignal = textDisplaySizeChangedSignal; 
        buildUI();
        connectSignals();

        // Registers the @EventSubscriber methods onProgressingComponentEvent and
        // onJobCompletedEvent. Without this, progress and completion events would not reach this
        // widget.
        AnnotationProcessor.process(this);
        // Starts the initial search as soon as the widget is built, using the filter passed in.
        performSearch();

    }

    /**
     * Applies the font delta to one row, for example a delta of 3 gives 27 px. A zero or negative
     * delta keeps 24 px, so rows never shrink below the base height.
     */
    private void setModifiedRowHeight(int row) {
        int rowHeight;
        if (getPreferredFontDelta() > 0) {
            rowHeight = ROW_HEIGHT + getPreferredFontDelta();
        } else {
            rowHeight = ROW_HEIGHT;
        }
        searchResultsTable.setRowHeight(row, rowHeight);
    }

    /**
     * Appends a batch after the existing rows. For example, with 10 rows and 5 new results the row
     * count becomes 15 and rows 10 to 14 are filled. Every cell stores the SearchResult, so any
     * clicked or selected cell can resolve its row's result.
     */
    private void appendSearchResults(List<SearchResult> searchResults) {

        int currentRow = searchResultsTable.rowCount();
        // Sorting is turned off while cells are filled. With sorting on, QTableWidget would move a
        // row as soon as its sort-column item is set, and the rest of that row's cells would land
        // in the wrong row.
        searchResultsTable.setSortingEnabled(false);
        searchResultsTable.setRowCount(searchResultsTable.rowCount() + searchResults.size());
        // Mouse tracking is needed for cellEntered to fire without a button pressed; the group
        // column delegate depends on it for hover feedback.
        searchResultsTable.setMouseTracking(true);
        // Only the text is set here. Whether the indicator is visible is decided after the search
        // finishes, based on whether the table is empty.
        messageIndicator.setMessage(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "NoResults"));

        synchronized (searchResultsTable) {

            for (SearchResult searchResult : searchResults) {

                final QTableWidgetItem downloadButtonItem;
                QTableWidgetItem typeItem;
                QTableWidgetItem authorItem;
                QTableWidgetItem subjectItem;
                NumericalSortTableWidgetItem ageItem;
                NumericalSortTableWidgetItem sizeItem;
                QTableWidgetItem postingGroups;

                // Download button
                downloadButtonItem = new QTableWidgetItem();
                // The delegate in column 0 reads the SearchResult from DisplayRole. Progress
                // starts at 0 and pending at false, so the casts of DOWNLOAD_PENDING to Boolean
                // elsewhere never meet a null.
                downloadButtonItem.setData(Qt.ItemDataRole.DisplayRole, searchResult);
                downloadButtonItem.setData(SEARCH_RESULT_ROLE, searchResult);
                downloadButtonItem.setData(DOWNLOAD_PROGRESS_ROLE, 0);
                downloadButtonItem.setData(DOWNLOAD_PENDING, false);
                downloadButtonItem.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, "ActionColumnTooltip"));
                searchResultsTable.setItem(currentRow, SEARCH_RESULT_DELEGATE_COLUMN, downloadButtonItem);
                setModifiedRowHeight(currentRow);

                // Type
                typeItem = new QTableWidgetItem();
                typeItem.setData(Qt.ItemDataRole.DisplayRole, searchResult.getType());
                typeItem.setData(SEARCH_RESULT_ROLE, searchResult);
                typeItem.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, searchResult.getType().name() + "_tooltip"));
                searchResultsTable.setItem(currentRow, 1, typeItem);

                // Subject
                subjectItem = new AlphabeticalSortTableWidgetItem();
                subjectItem.setData(Qt.ItemDataRole.DisplayRole, searchResult.getName());
                subjectItem.setData(SEARCH_RESULT_ROLE, searchResult);
                searchResultsTable.setItem(currentRow, 2, subjectItem);

                // Age
                ageItem = new NumericalSortTableWidgetItem();
                // The raw age in minutes is the sort key, and the formatted string is only what is
                // displayed, so sorting is numeric rather than textual.
                ageItem.setLongValue(searchResult.getAge());
                ageItem.setData(Qt.ItemDataRole.DisplayRole, StringFormatter.getTimeFromMinutes(searchResult.getAge(), QLocale.system()));
                ageItem.setData(SEARCH_RESULT_ROLE, searchResult);
                searchResultsTable.setItem(currentRow, 3, ageItem);

                // Size
                sizeItem = new NumericalSortTableWidgetItem();
                sizeItem.setLongValue(searchResult.getSizeInBytes());
                sizeItem.setData(Qt.ItemDataRole.DisplayRole, StringFormatter.getSizeForBytes(searchResult.getSizeInBytes()));
                sizeItem.setData(SEARCH_RESULT_ROLE, searchResult);
                searchResultsTable.setItem(currentRow, 4, sizeItem);

                // Author
                authorItem = new QTableWidgetItem();
                authorItem.setData(Qt.ItemDataRole.DisplayRole, searchResult.getAuthor());
                authorItem.setData(SEARCH_RESULT_ROLE, searchResult);
                searchResultsTable.setItem(currentRow, 5, authorItem);

                // Groups
                postingGroups = new QTableWidgetItem();
                // Newsgroups are shown as one comma-separated string. The group delegate works
                // with this text when the pointer moves over it.
                postingGroups.setData(Qt.ItemDataRole.DisplayRole, StringUtils.join(searchResult.getNewsgroups(), ", "));
                postingGroups.setData(SEARCH_RESULT_ROLE, searchResult);
                searchResultsTable.setItem(currentRow, 6, postingGroups);

                currentRow++;
            }

            // Re-enabling sorting re-sorts all rows by the current sort column, which is age
            // ascending unless the user has changed it.
            searchResultsTable.setSortingEnabled(true);
        }
    }

    // ------------------------------------------------------  INIT
    protected void buildUI() {

        QVBoxLayout mainLayout;
        QVBoxLayout searchFrameLayout;

        // Lays the widget out as a toolbar frame plus a vertical splitter that holds the filter
        // panel and table above the preview pane. It also configures the table's columns,
        // delegates, selection and sizes.
        mainLayout = new QVBoxLayout();
        mainLayout.setMargin(0);
        setLayout(mainLayout);

        toolbarFrame = constructToolbarFrame();

        mainSplitter.setOrientation(Qt.Orientation.Vertical);
        mainLayout.addWidget(mainSplitter);
        mainLayout.setStretchFactor(mainSplitter, 100);

        // Search Widget Portion
        searchFrameLayout = new QVBoxLayout();
        searchFrameLayout.setMargin(0);
        searchFrameLayout.setWidgetSpacing(1);
        searchFrame.setLayout(searchFrameLayout);
        searchFrameLayout.addWidget(searchFilterPanelWidget);
        searchFrameLayout.addWidget(searchResultsTable);

        // Editing is disabled and the context menu is custom, so right-click goes to
        // searchResultsTableCustomContextMenuRequested instead of an editor.
        searchResultsTable.setEditTriggers(QAbstractItemView.EditTrigger.NoEditTriggers);
        searchResultsTable.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
        searchResultsTable.setShowGrid(true);
        searchResultsTable.setAlternatingRowColors(true);
        searchResultsTable.setColumnCount(7);
        searchResultsTable.verticalHeader().hide();
        searchResultsTable.setSortingEnabled(true);
        // Sorts by the age column (3) in ascending order, so the results with the fewest minutes
        // of age appear first.
        searchResultsTable.sortByColumn(3, Qt.SortOrder.AscendingOrder);
        searchResultsTable.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
        searchResultsTable.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
        // Replaces the table's default selection model with the shared MultiSelectionModel. This
        // must happen after the model exists, because that selection model was built on
        // searchResultsTable.model().
        searchResultsTable.setSelectionModel(selectionModel);
        searchResultsTable.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAsNeeded);
        searchResultsTable.setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAsNeeded);
        searchResultsTable.setItemDelegateForColumn(SEARCH_RESULT_DELEGATE_COLUMN, searchResultDownloadButtonDelegate);
        searchResultsTable.setItemDelegateForColumn(1, new ContentTypeDelegate());
        searchResultsTable.setItemDelegateForColumn(6, groupColumnDelegate);

        setSearchResultsTableHeaders();

        searchResultsTable.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.Interactive);
        // The icon columns 0 and 1 are fixed at 50 px. The other columns can be resized by the
        // user, and the groups column stretches to fill the remaining width.
        searchResultsTable.horizontalHeader().setResizeMode(0, QHeaderView.ResizeMode.Fixed);
        searchResultsTable.horizontalHeader().setResizeMode(1, QHeaderView.ResizeMode.Fixed);
        searchResultsTable.horizontalHeader().setStretchLastSection(true);
        searchResultsTable.setColumnWidth(0, 50);
        searchResultsTable.setColumnWidth(1, 50);
        searchResultsTable.setColumnWidth(2, 500);
        searchResultsTable.setColumnWidth(3, 80);
        searchResultsTable.setColumnWidth(5, 150);
        // Sets the default row height for rows that setModifiedRowHeight has not yet adjusted.
        searchResultsTable.verticalHeader().setDefaultSectionSize(ROW_HEIGHT);

        // Main Layout
        mainSplitter.addWidget(searchFrame);
        mainSplitter.addWidget(contentPaneView);
        // The preview starts hidden and is first shown by displayContentForIndex.
        contentPaneView.hide();
    }

    protected QFrame constructToolbarFrame() {
        QFrame frame = super.buildToolbarFrame(STYLESHEET);

        // Expects the toolbar to be the first item in the frame's layout that the base class
        // builds; the download action is added to it.
        toolBar = (QToolBar) frame.layout().itemAt(0).widget();

        downloadAction = new QAction(new QIcon(DOWNLOAD_ICON),
                DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "download_button"), toolBar);
        toolBar.addAction(downloadAction);

        searchResultsLabel.setParent(frame);
        frame.layout().addWidget(searchResultsLabel);

        return frame;
    }

    /**
     * Sets the seven column headers. The download and type columns get empty titles because their
     * delegates draw icons instead of text.
     */
    private void setSearchResultsTableHeaders() {
        QTableWidgetItem downloadButtonHeaderItem = new QTableWidgetItem("");
        downloadButtonHeaderItem.setTextAlignment(Qt.AlignmentFlag.AlignLeft.value());
        searchResultsTable.setHorizontalHeaderItem(0, downloadButtonHeaderItem);

        QTableWidgetItem typeHeaderItem = new QTableWidgetItem("");
        typeHeaderItem.setTextAlignment(Qt.AlignmentFlag.AlignLeft.value());
        searchResultsTable.setHorizontalHeaderItem(1, typeHeaderItem);

        QTableWidgetItem subjectHeaderItem = new QTableWidgetItem(DisplayMessageService.getString(
                DisplayMessageService.Bundle.CONTENT, "Subject"));
        subjectHeaderItem.setTextAlignment(Qt.AlignmentFlag.AlignLeft.value());
        searchResultsTable.setHorizontalHeaderItem(2, subjectHeaderItem);

        QTableWidgetItem ageHeaderItem = new QTableWidgetItem(DisplayMessageService.getString(
                DisplayMessageService.Bundle.SEARCH, "AgeColumnHeader"));
        ageHeaderItem.setTextAlignment(Qt.AlignmentFlag.AlignLeft.value());
        searchResultsTable.setHorizontalHeaderItem(3, ageHeaderItem);

        QTableWidgetItem sizeHeaderItem = new QTableWidgetItem(DisplayMessageService.getString(
                DisplayMessageService.Bundle.SEARCH, "SizeColumnHeader"));
        sizeHeaderItem.setTextAlignment(Qt.AlignmentFlag.AlignLeft.value());
        searchResultsTable.setHorizontalHeaderItem(4, sizeHeaderItem);

        QTableWidgetItem posterHeaderItem = new QTableWidgetItem(DisplayMessageService.getString(
                DisplayMessageService.Bundle.SEARCH, "PosterColumnHeader"));
        posterHeaderItem.setTextAlignment(Qt.AlignmentFlag.AlignLeft.value());
        searchResultsTable.setHorizontalHeaderItem(5, posterHeaderItem);

        QTableWidgetItem groupHeaderItem = new QTableWidgetItem(DisplayMessageService.getString(
                DisplayMessageService.Bundle.SEARCH, "GroupColumnHeader"));
        groupHeaderItem.setTextAlignment(Qt.AlignmentFlag.AlignLeft.value());
        searchResultsTable.setHorizontalHeaderItem(6, groupHeaderItem);
    }

    /**
     * Wires table interaction, filter refresh, font size changes and the toolbar download button
     * to this widget's slots. Each connection is undone one for one in disconnectSignals.
     */
    public void connectSignals() {
        searchResultsTable.cellEntered.connect(this,
                "searchResultsTableCellEntered(Integer, Integer)");
        searchResultsTable.cellClicked.connect(this,
                "searchResultsTableCellClicked(Integer, Integer)");
        searchResultsTable.doubleClicked.connect(this,
                "searchResultsTableDoubleClicked(QModelIndex)");
        searchResultsTable.customContextMenuRequested.connect(this,
                "searchResultsTableCustomContextMenuRequested(QPoint)");
        searchResultsTable.activated.connect(this,
                "displayContentForIndex(QModelIndex)");
        searchFilterPanelWidget.refreshed.connect(this, "performSearch()");
        textDisplaySizeChangedSignal.connect(this, "changeFontSize(int)");
        downloadAction.triggered.connect(this, "onDownloadClicked()");
    }

    /**
     * Mirror of connectSignals, called from disposed() so that the shared font signal and child
     * widgets stop calling into a disposed widget.
     */
    public void disconnectSignals() {
         searchResultsTable.cellEntered.disconnect(this,
                "searchResultsTableCellEntered(Integer, Integer)");
        searchResultsTable.cellClicked.disconnect(this,
                "searchResultsTableCellClicked(Integer, Integer)");
        searchResultsTable.doubleClicked.disconnect(this,
                "searchResultsTableDoubleClicked(QModelIndex)");
        searchResultsTable.customContextMenuRequested.disconnect(this,
                "searchResultsTableCustomContextMenuRequested(QPoint)");
        searchResultsTable.activated.disconnect(this,
                "displayContentForIndex(QModelIndex)");
        searchFilterPanelWidget.refreshed.disconnect(this, "performSearch()");
        textDisplaySizeChangedSignal.disconnect(this, "changeFontSize(int)");
        downloadAction.triggered.disconnect(this, "onDownloadClicked()");
    }

    /**
     * Runs downloadBinaryContent for each selected row. For a row that already has a job, this
     * toggles the job or opens its folder instead of starting a new download. The action is
     * disabled while the loop runs.
     */
    public void onDownloadClicked() {
        downloadAction.setEnabled(false);
        List<QModelIndex> selectedRowModels = searchResultsTable
                .selectionModel().selectedRows();
        if (selectedRowModels != null) {
            for (QModelIndex index : selectedRowModels) {
                downloadBinaryContent(index);
            }
        }
        downloadAction.setEnabled(true);
    }

    // ---------------------------------------------------------- INIT
    @Override
    protected void init() {
        super.init();
    }

    /**
     * Disconnects signals before the base class disposes the widget.
     */
    @Override
    protected void disposed() {
        disconnectSignals();
        super.disposed();
    }

    protected QAbstractItemModel getModel() {
        return searchResultsTable.model();
    }

    protected CustomTableWidget getSearchResultsTable() {
        return searchResultsTable;
    }

    /**
     * Runs a search with a clone of the current filter. Later edits in the filter panel therefore
     * cannot change a search that is already running. If cloning fails, the error is logged and no
     * search starts.
     */
    public void performSearch() {
        messageIndicator.hide();

        try {
            SearchFilter tempSearchFilter = (SearchFilter) searchFilter.clone();
            SearchAction action = new SearchAction(tempSearchFilter);
            Browser.getInstance().getActionProcessor().processAction(action);
        } catch (CloneNotSupportedException e) {
            log.error("", e);
        }

    }

    /**
     * Forwards hover state to the group column delegate: entering a cell in column 6 reports the
     * row, and any other column counts as leaving the column.
     */
    private void searchResultsTableCellEntered(Integer row, Integer column) {
        if (column == 6) {
            groupColumnDelegate.mouseEnteredCell(row);
        } else {
            groupColumnDelegate.mouseLeftColumn();
        }
    }

    /**
     * Builds the searchProviderException message from the HTTP status code and reason phrase of
     * the failed response.
     */
    private void displayErrorMessage(HttpResponse response) {
        displayErrorMessage(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH,
                "searchProviderException",
                response.getStatusLine().getStatusCode(),
                response.getStatusLine().getReasonPhrase()));
    }

    /**
     * Posted to the GUI thread so it can be called from background runnables. It hides the loading
     * indicator and shows the message over the table.
     */
    private void displayErrorMessage(final String errorMessage) {
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            public void run() {
                loadingIndicator.hide();
                messageIndicator.setMessage(errorMessage);
                messageIndicator.show();
            }});
    }

    /**
     * A single click in column 0 starts or toggles a download. A click in any other column loads
     * that row into the preview.
     */
    private void searchResultsTableCellClicked(Integer row, Integer column) {
        messageIndicator.hide();
        if (column.intValue() == SEARCH_RESULT_DELEGATE_COLUMN) {
            downloadBinaryContent(searchResultsTable.model().index(row.intValue(), column.intValue()));
        } else {
            displayContentForIndex(searchResultsTable.model().index(row.intValue(), column.intValue()));
        }
    }

    private void searchResultsTableDoubleClicked(QModelIndex index) {
        messageIndicator.hide();
        // A double click is ignored while an NZB fetch for this row is still pending.
        if (!(Boolean) searchResultsTable.item(index.row(), SEARCH_RESULT_DELEGATE_COLUMN).data(DOWNLOAD_PENDING)) {
            downloadBinaryContent(index);
        }
    }

    /**
     * Loads the preview only when exactly one row is selected, so multi-row selections leave the
     * preview unchanged.
     */
    private void selectionModelRowSelected(QModelIndex index) {
        messageIndicator.hide();
        if (searchResultsTable.selectionModel().selectedRows().size() == 1) {
            displayContentForIndex(index);
        }
    }

    /**
     * Shows the preview pane, loads the result, and fetches its NZB with a preview-only
     * NzbHandler, which feeds the NZB into the content pane without starting a download.
     */
    private void displayContentForIndex(QModelIndex index) {
        final SearchResult searchResult = (SearchResult) searchResultsTable.item(index.row(), index.column()).data(SEARCH_RESULT_ROLE);

        if (lastDisplayedSearchResult != searchResult) {
            contentPaneView.setVisible(true);
            contentPaneModel.load(searchResult);
            fetchNzb(searchResult, new NzbHandler());
            lastDisplayedSearchResult = searchResult;
        }
    }

    /**
     * Always works on the column-0 item, so the passed index only supplies the row. If a job is
     * attached, a successful job is shown in the file browser, a paused one resumes and a running
     * one pauses. Without a job, or after a failed one, the NZB is fetched.
     */
    private void downloadBinaryContent(QModelIndex index) {

        QTableWidgetItem item = searchResultsTable.item(index.row(), SEARCH_RESULT_DELEGATE_COLUMN);

        // Make sure they didn't click on the download button while we were fetching the NZB previously
        if ((Boolean) item.data(DOWNLOAD_PENDING)) {
            log.info("Already pending downloading of this item, doing nothing!");
            return;
        }

        // The job is stored on the column-0 item by downloadNzbContent. It is null until the first
        // download of this row is started.
        FileDownloadJob fileDownloadJob = (FileDownloadJob) item.data(DOWNLOAD_FILE_JOB_ROLE);

        if (fileDownloadJob != null && !(fileDownloadJob.isComplete() && !fileDownloadJob.isSuccess())) {
            if (fileDownloadJob.isComplete()) {
                PlatformProvider.getPlatform().selectFileOrFolder(fileDownloadJob.getFileDownloadContent().getShowInFileBrowserPath());
            } else if (fileDownloadJob.isPaused()) {
                fileDownloadJob.unpause();
            } else {
                fileDownloadJob.pause();
            }
        } else {
            final SearchResult searchResult = (SearchResult) item.data(SEARCH_RESULT_ROLE);
            fetchNzb(searchResult, new NzbHandler(item, searchResult));
        }
    }

    /**
     * Runs the content service's fetchNzb on a background thread. On failure, the error is shown
     * over the table and also passed to the callback's onException, so every callback gets exactly
     * one onNzb or onException unless the service itself reports more.
     */
    private void fetchNzb(final SearchResult searchResult, final NzbCallback nzbHandler) {
        ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
            public void run() {
                try {
                    CoreServicesProviderImpl.get().getContentService()
                            .fetchNzb(searchResult, searchProvider, nzbHandler);

                } catch (SearchProviderException e) {
                    // A SearchProviderException carries the HTTP response. Its status code and
                    // reason are used for both the on-screen message and the callback.
                    displayErrorMessage(e.getResponse());
                    nzbHandler.onException(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH,
                            "searchProviderException",
                            e.getResponse().getStatusLine().getStatusCode(),
                            e.getResponse().getStatusLine().getReasonPhrase()));
                } catch (UnknownHostException e) {
                    displayErrorMessage(DisplayMessageService.getString(
                            DisplayMessageService.Bundle.SEARCH, "unableToReachService"));
                    nzbHandler.onException(DisplayMessageService.getString(
                            DisplayMessageService.Bundle.SEARCH, "unableToReachService"));
                } catch (Exception e) {
                    displayErrorMessage(DisplayMessageService.getString(
                            DisplayMessageService.Bundle.SEARCH, "unexpectedError"));
                    nzbHandler.onException(DisplayMessageService.getString(
                            DisplayMessageService.Bundle.SEARCH, "unexpectedError"));
                }
            }});
    }


    /**
     * Called on the GUI thread once the NZB is fetched. The existing job is read on the GUI
     * thread; the job is then built on a background thread and attached to the cell back on the
     * GUI thread. A row with no job, or only a failed one, gets a new job. A row with a successful
     * job has its downloaded file selected in the platform file browser.
     */
    private void downloadNzbContent(final int row, final int column,
                                    final SearchResult searchResult,
                                    final String nzb) {


        final ActiveJob activeJob = (ActiveJob) searchResultsTable.item(row, column).data(DOWNLOAD_FILE_JOB_ROLE);

        ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
            public void run() {
                // A failed job is treated like no job, so retrying a failed row builds a fresh job
                // and replaces the old one on the item.
                if (activeJob == null || (activeJob.isComplete() && !activeJob.isSuccess())) {
                    final ActiveJobService activeJobService =
                            WorkEngineController.getActiveJobService();

                    final ActiveJob fileDownloadJob = activeJobService
                            .buildJob(JobType.INDEXED_DOWNLOAD_FILE,
                                    new FileDownloadJobParameters(nzb.getBytes(),
                                            searchResult.getName()));

                    ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                        public void run() {
                            QModelIndex index = searchResultsTable.model().index(row, column);
                            // Pending is cleared here, after the job is attached. Until then,
                            // repeated clicks on the row are rejected by downloadBinaryContent.
                            index.model().setData(index, false, DOWNLOAD_PENDING);
                            // The index is registered before the job is requested, so progress
                            // events from the new job can already find their cell.
                            indexAnimatorMap.put(fileDownloadJob.getId(), index);
                            searchResultsTable.model().setData(index, fileDownloadJob, DOWNLOAD_FILE_JOB_ROLE);
                            activeJobService.requestJob(fileDownloadJob);
                        }
                    });



                } else {
                    // A job that exists but is still running or paused falls through both
                    // branches, and nothing happens.
                    if (activeJob.isComplete() && activeJob.isSuccess()) {
                        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                            public void run() {
                                QModelIndex index = searchResultsTable.model().index(row, column);
                                searchResultsTable.model().dataChanged.emit(
                                        index, index);

                                // The job's result lists the downloaded files. The loop below
                                // takes the first file that exists; if none exists, it ends on the
                                // last file. For example, with [a missing, b present] b is
                                // selected, and with [a missing, c missing] c's parent folder is
                                // selected.
                                List<File> filesToOpen = ((MultipleResult) activeJob.getResults()
                                        .getResultForField(ResultField.FILE_DOWNLOAD_RESULT_FILES)).getResults();

                                if (!filesToOpen.isEmpty()) {
                                    Iterator<File> iterator = filesToOpen.iterator();
                                    File fileToOpen;

                                    // Pick the first file that still exists, otherwise fall back to the last one's folder
                                    for (fileToOpen = iterator.next(); !fileToOpen.exists() && iterator.hasNext();
                                         fileToOpen = iterator.next()) {
                                    }
                                    File mainOpenDirectory = null;
                                    String path;
                                    // When no listed file exists, the parent directory of the last
                                    // file is selected instead.
                                    if (!fileToOpen.exists()) {
                                        path = fileToOpen.getParent();
                                    } else {
                                        path = fileToOpen.getAbsolutePath();
                                    }
                                    PlatformProvider.getPlatform().selectFile(path);
                                }
                            }
                        });
                    }

                }
            }}
        );

    }

    /**
     * Rebuilds the context menu on every right-click from the current selection. A single row gets
     * download, copy-NZB and, if it has a job, show-in-file-browser. Several rows get download-all
     * and join-and-download. A subscribe entry is added for the groups of all selected rows.
     */
    private void searchResultsTableCustomContextMenuRequested(QPoint point) {
        List<String> newsgroupList = new ArrayList<String>();

        messageIndicator.hide();
        // Clearing first prevents actions from earlier right-clicks from building up in the shared
        // menu.
        contextMenu.clear();
        List<QModelIndex> selectedRowModels = searchResultsTable
                .selectionModel().selectedRows();

        // Add the major actions to the context menu
        if (selectedRowModels != null) {

            QTableWidgetItem item;
            SearchResult result;
            FileDownloadJob fileDownloadJob;

            if (selectedRowModels.size() == 1) {

                QModelIndex index = selectedRowModels.get(0);
                // selectedRows() returns column-0 indexes, so the item found here is the download
                // column item that holds the job.
                item = searchResultsTable.item(index.row(), index.column());
                result = (SearchResult) item.data(SEARCH_RESULT_ROLE);

                // The actions are reused across popups, so the target index is passed through
                // QAction data and read back in onTriggered.
                downloadContentAction.setData(index);
                contextMenu.addAction(downloadContentAction);

                copyNzbToClipboardAction.setData(index);
                contextMenu.addAction(copyNzbToClipboardAction);


                fileDownloadJob = (FileDownloadJob) item.data(DOWNLOAD_FILE_JOB_ROLE);

                if (fileDownloadJob != null) {
                    ShowInFileBrowserAction showInFileBrowserAction = new ShowInFileBrowserAction(contextMenu, fileDownloadJob.getFileDownloadContent().getShowInFileBrowserPath());
                    contextMenu.addAction(showInFileBrowserAction);
                }

                // Groups from all selected rows are collected without removing duplicates. Two
                // rows posted to the same single group therefore give a list of size 2 and the
                // multi-subscribe entry.
                newsgroupList.addAll(result.getNewsgroups());

            } else if (selectedRowModels.size() > 1) {

                for (QModelIndex index : selectedRowModels) {
                    item = searchResultsTable.item(index.row(), index.column());
                    result = (SearchResult) item.data(SEARCH_RESULT_ROLE);

                    newsgroupList.addAll(result.getNewsgroups());
                }

                downloadMultipleContentAction.setData(selectedRowModels);
                contextMenu.addAction(downloadMultipleContentAction);

                fetchJoinAndDownloadAction.setData(selectedRowModels);
                contextMenu.addAction(fetchJoinAndDownloadAction);

            }

            // Exactly one group gives a direct subscribe for that trimmed name; more than one
            // gives the multi-subscribe action.
            if (newsgroupList.size() == 1) {
                SubscribeAction action = new SubscribeAction(newsgroupList.get(0).trim());
                contextMenu.addAction(WidgetUtils.createMenuItem(this,
                        action));
            } else if (newsgroupList.size() > 1) {
                SubscribeMultiAction subscribeMultiAction = new SubscribeMultiAction(newsgroupList);
                contextMenu.addAction(WidgetUtils.createMenuItem(this,
                        subscribeMultiAction));

            }

        }
        // The menu pops up even when the selection is empty, in which case it has no entries.
        WidgetUtils.popupContextMenu(contextMenu, searchResultsTable, point);
    }

    @Override
    public FilterPanelWidget getFilterPanelWidget() {
        return searchFilterPanelWidget;
    }

    /**
     * Table subclass that turns Enter/Return into the activated signal and sends mouse activity in
     * the groups column to the group delegate.
     */
    class CustomTableWidget extends QTableWidget {

        private CustomTableWidget() {
        }

        @Override
        protected void keyPressEvent(QKeyEvent qKeyEvent) {
            if (qKeyEvent.key() == Qt.Key.Key_Enter.value() ||
                    qKeyEvent.key() == Qt.Key.Key_Return.value()) {
                // Enter and Return emit activated for the current index, which connectSignals
                // routes to displayContentForIndex. The default key handling is skipped for these
                // two keys.
                activated.emit(currentIndex());

            } else {
                super.keyPressEvent(qKeyEvent);
            }
        }

        @Override
        protected void mouseMoveEvent(QMouseEvent qMouseEvent) {
            // The base handler runs first so that normal hover and selection tracking still works;
            // the pointer position is then forwarded only while it is over column 6.
            super.mouseMoveEvent(qMouseEvent);

            QModelIndex index = searchResultsTable.indexAt(qMouseEvent.pos());

            if (index != null) {
                if (index.column() == 6) {
                    groupColumnDelegate.mouseMoved(qMouseEvent.pos());
                }
            }
        }

        @Override
        protected void mousePressEvent(QMouseEvent event) {
            QModelIndex index = searchResultsTable.indexAt(event.pos());

            // Presses in the groups column go only to the delegate and skip the base handler, so
            // clicking a group name does not change the row selection.
            if (index != null && index.column() == 6) {
                groupColumnDelegate.mouseClicked(index, event.pos());
            } else {
                super.mousePressEvent(event);
            }
        }
    }

    /**
     * Runs one search for a filter snapshot. It clears the table and shows the loading indicator
     * on the GUI thread. It then calls the provider on a background thread and posts every result
     * batch and status update back to the GUI thread.
     */
    private class SearchAction extends BaseAction {

        private final SearchFilter searchFilter;

        public SearchAction(final SearchFilter searchFilter) {
            this.searchFilter = searchFilter;
        }

        public void execute() {
            // All rows are removed before the new search, so results from different searches never
            // mix.
            searchResultsTable.setRowCount(0);
            loadingIndicator.show();
            ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
                public void run() {
                    try {
                        searchProvider.performSearch(searchFilter, new SearchResultsCallback() {

                            // Stays 0 unless the provider reports a total through
                            // setExpectedResultCount; 0 selects the unknown-total label wording.
                            public long expectedResultCount;

                            public void onSearchResults(final List<SearchResult> searchResults) {
                                ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                                    public void run() {
                                        // The nativePointer checks skip GUI updates if the widget
                                        // has been disposed while the search was still running in
                                        // the background.
                                        if (loadingIndicator.nativePointer() != null) {
                                            loadingIndicator.hide();
                                            searchResultsLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
                                                    "search_results_all_displayed",
                                                    searchResultsTable.rowCount()));
                                        }

                                        // The label set just above is replaced here while the
                                        // widget is alive. With 40 rows shown and an expected
                                        // count of 200, the partial-results text gets 40 and 200
                                        // plus the search string.
                                        if (SearchWidget.this.nativePointer() != null) {
                                            appendSearchResults(searchResults);

                                            if (expectedResultCount == 0) {
                                                searchResultsLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
                                                        "search_results_unknown_results_displayed",
                                                        searchResultsTable.rowCount(),
                                                        searchFilter.getKeyWordFilterCondition().getSearchString()));

                                            } else {
                                                searchResultsLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
                                                        "search_results_partial_results_displayed",
                                                        searchResultsTable.rowCount(),
                                                        expectedResultCount,
                                                        searchFilter.getKeyWordFilterCondition().getSearchString()));
                                            }
                                        }
                                    }});
                            }

                            public void setExpectedResultCount(long expectedResultCount) {
                                this.expectedResultCount = expectedResultCount;
                            }

                            // Replaces the partial or unknown count text with the final
                            // all-displayed count.
                            public void searchCompleted() {
                                ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                                    public void run() {
                                        searchResultsLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
                                                "search_results_all_displayed",
                                                searchResultsTable.rowCount()));
                                    }
                                });
                            }
                        });
                        // Runs once performSearch has returned. The "no results" message stays
                        // visible only if the table ended up empty.
                        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                            public void run() {
                                if (messageIndicator.nativePointer() != null) {
                                    messageIndicator.setVisible(searchResultsTable.rowCount() == 0);
                                }
                            }
                        });
                    } catch (SearchProviderException e) {
                        // Provider and network errors replace the loading indicator with a
                        // message; any other exception shows a generic unexpected-error text.
                        displayErrorMessage(e.getResponse());
                    } catch (UnknownHostException e) {
                        displayErrorMessage(DisplayMessageService.getString(
                                DisplayMessageService.Bundle.SEARCH, "unableToReachService"));
                    } catch (Exception e) {
                        displayErrorMessage(DisplayMessageService.getString(
                                DisplayMessageService.Bundle.SEARCH, "unexpectedError"));
                    }
                }});
        }
    }

    //------------------------------------------------------ EVENTS
    @EventSubscriber(eventClass = JobCompletedEvent.class)
    public void onJobCompletedEvent(final JobCompletedEvent event) {
        // Removing the job's index triggers one last repaint of its cell and stops the repaint
        // timer once no tracked job is left.
        indexAnimatorMap.remove(event.getJob().getId());
    }

    /**
     * Event handler that repaints one fixed table cell on the GUI thread. The cell is given by row
     * and column when it is created, and nothing is emitted once the widget is disposed.
     */
    private class ModelDataChangedEmitter implements EventHandler {

        private final int row;
        private final int column;

        private ModelDataChangedEmitter(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public void handleEvent(Event event) {
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                public void run() {
                    if (SearchWidget.this.nativePointer() != null) {
                        log.debug(String.format("Emitting model.dataChanged for r%d:c%d",
                                row, column));
                        QModelIndex index = searchResultsTable.model().index(row, column);
                        searchResultsTable.model().dataChanged.emit(
                                index, index);
                    }
                }});
        }
    }

    /**
     * Context menu action for one row. The index is set in the context menu handler and passed to
     * downloadBinaryContent, which starts, pauses, resumes or opens the download.
     */
    private class DownloadContentAction extends QAction {

        private DownloadContentAction(QObject receiver) {
            super(receiver);
            setText(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, "downloadAssociatedContent"));
            setIcon(new QPixmap("classpath:icons/icon_download_16x16.png"));
            triggered.connect(this, "onTriggered(Boolean)");
        }

        private void onTriggered(Boolean checked) {
            QModelIndex index = (QModelIndex) data();
            downloadBinaryContent(index);
        }
    }

    /**
     * Copies the selected row's NZB text to the system clipboard and shows a progress dialog while
     * it is fetched. On failure, an error box is shown instead.
     */
    private class CopyNzbToClipboardAction extends QAction {

        private CopyNzbToClipboardAction(QObject receiver) {
            super(receiver);
            setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "copyNzbToClipboard"));
            triggered.connect(this, "onTriggered(Boolean)");

        }

        private void onTriggered(Boolean checked) {
            log.info(String.format("CopyNzbToClipboardAction.triggered!"));
            QModelIndex index = (QModelIndex) data();
            // Reads the column-0 item, so the SearchResult is taken from the row whatever column
            // the stored index points at.
            QTableWidgetItem item = searchResultsTable.item(index.row(), 0);
            final SearchResult searchResult = (SearchResult) item.data(SEARCH_RESULT_ROLE);
            final QProgressDialog progressDialog = new QProgressDialog(SearchWidget.this);
            // The dialog is shown at step 1 of 3 and is closed in both the success and failure
            // callbacks.
            progressDialog.setMaximum(3);
            progressDialog.setValue(1);
            progressDialog.setLabelText("Retrieving NZB From Server");
            progressDialog.setWindowTitle("");
            progressDialog.show();

            fetchNzb(searchResult, new NzbCallback() {
                public void onNzb(final String nzb) {
                    log.info("NZB Retrieved from server (in CopyNzbToClipboardAction.onTriggered.{NzbCallback}.onNzb(...)!");
                    ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                        public void run() {
                            QApplication.clipboard().setText(nzb);
                            progressDialog.close();
                        }});
                }

                public void onException(final String reason) {
                    ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                        public void run() {
                            progressDialog.close();
                            QMessageBox.critical(SearchWidget.this, "NZB Retrieval Failed", reason);
                        }});
                }
            });
        }
    }

    /**
     * Runs downloadBinaryContent for every row stored in the action's data by the context menu
     * handler.
     */
    private class DownloadMultipleContentAction extends QAction {

        private DownloadMultipleContentAction(QObject receiver) {
            super(receiver);
            setText(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, "downloadAllAssociatedContent"));
            setIcon(new QPixmap("classpath:icons/icon_download_16x16.png"));
            triggered.connect(this, "onTriggered(Boolean)");
        }

        private void onTriggered(Boolean checked) {

            // The data holds the list from selectedRows(), which the context menu stored for a
            // multi-row selection.
            List<QModelIndex> indexes = (List<QModelIndex>) data();

            for (QModelIndex index : indexes) {
                downloadBinaryContent(index);
            }
        }
    }

    /**
     * Fetches the NZB for each selected row, parses and joins them into one download, and requests
     * a single file download job. It then opens the download panel.
     */
    private class FetchJoinAndDownloadAction extends QAction {

        private FetchJoinAndDownloadAction(QObject receiver) {
            super(receiver);
            setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "joinAndDownload"));
            setIcon(new QPixmap("classpath:icons/icon_download_16x16.png"));
            triggered.connect(this, "onTriggered(Boolean)");
        }

        private void onTriggered(Boolean checked) {

            List<QModelIndex> indexes = (List<QModelIndex>) data();

            // Results are collected on the GUI thread before the background work starts, so later
            // table changes do not affect which results are joined.
            final List<SearchResult> searchResults = new ArrayList<SearchResult>(indexes.size());

            for (QModelIndex index : indexes) {
                searchResults.add((SearchResult) searchResultsTable
                        .item(index.row(), index.column())
                        .data(SEARCH_RESULT_ROLE));
            }

            ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
                public void run() {
                    final CopyOnWriteArrayList binaries = new CopyOnWriteArrayList();
                    // One count per result. Each callback counts down exactly once, after a
                    // successful parse, a failed parse or a failed fetch. For example, 3 results
                    // where 1 fetch fails still releases the latch, and the join uses 2 parts.
                    final CountDownLatch latch = new CountDownLatch(searchResults.size());
                    try {
                        for (SearchResult searchResult : searchResults) {
                            fetchNzb(searchResult, new NzbCallback() {
                                public void onNzb(final String nzb) {
                                    try {
                                        // A part whose NZB cannot be parsed is logged and left out
                                        // of the join instead of stopping the whole operation.
                                        binaries.add(NzbParser.parseNzb(nzb));
                                    } catch (NzbParseException e) {
                                        log.error("Failed to parse NZB: " + nzb);
                                    }

                                    latch.countDown();
                                }

                                public void onException(final String reason) {
                                    ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                                        public void run() {
                                            QMessageBox.critical(SearchWidget.this, "NZB Retrieval Failed",
                                                    reason + "\nThe resulting download will be missing a part!");
                                        }
                                    });
                                    latch.countDown();
                                }
                            });
                        }

                        // Blocks this background runnable until all fetches have reported. The
                        // fetches themselves run on other background tasks started by fetchNzb, so
                        // the GUI thread is not blocked.
                        latch.await();
                        // The joined content is written back to NZB text and used as the
                        // parameters of one INDEXED_DOWNLOAD_FILE job named after the joined
                        // content.
                        SimpleFileDownloadContent content = SimpleFileDownloadContent.joinContent(binaries);


                        WorkEngineController.getActiveJobService().requestJob(JobType.INDEXED_DOWNLOAD_FILE,
                                new FileDownloadJobParameters(FileDownloadContentNzbWriter.toNzb(content).getBytes(), content.getName()));

                        // The download panel is opened on the GUI thread after the job has been
                        // requested, so the new job is already queued.
                        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                            public void run() {
                                OpenDownloadPanelAction openDownloadPanelAction =
                                        new OpenDownloadPanelAction(BrowserMainWindow.getMainWindowOf(FetchJoinAndDownloadAction.this));
                                Browser.getInstance().getActionProcessor().processAction(openDownloadPanelAction);
                            }
                        });



                    } catch (InterruptedException e) {
                        // An interrupt while waiting abandons the join, and no job is requested.
                        log.info("Join and download canceled");
                    }
                }
            });


        }
    }

    /**
     * NZB callback with two modes. With no arguments, it only loads the NZB into the preview. With
     * an item and result, it also starts a download for that row and keeps the row's pending flag
     * up to date.
     */
    private class NzbHandler implements NzbCallback {
        private final boolean downloadNzbContent;
        private final QTableWidgetItem tableWidgetItem;
        private final SearchResult searchResult;

        public NzbHandler() {
            this(false, null, null);

        }

        public NzbHandler(QTableWidgetItem tableWidgetItem, SearchResult searchResult) {
            this(true, tableWidgetItem, searchResult);
        }

        private NzbHandler(boolean downloadNzbContent, QTableWidgetItem tableWidgetItem, SearchResult searchResult) {
            this.downloadNzbContent = downloadNzbContent;
            this.tableWidgetItem = tableWidgetItem;
            this.searchResult = searchResult;

            // Pending is set when the handler is built, which is on the GUI thread before the
            // fetch is scheduled. A second click that arrives during the fetch is therefore
            // rejected.
            if (downloadNzbContent) {
                tableWidgetItem.setData(DOWNLOAD_PENDING, true);
            }
        }

        public void onNzb(final String nzb) {
            log.info("NZB Retrieved from server (in NzbHandler.onNzb(...)!");
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                public void run() {
                    // Both modes load the NZB into the preview pane.
                    contentPaneModel.load(nzb);

                    // The row is read when the NZB arrives rather than when it was requested, so
                    // the download targets the right row even if sorting moved it in between.
                    if (downloadNzbContent) {
                        downloadNzbContent(tableWidgetItem.row(),
                                SEARCH_RESULT_DELEGATE_COLUMN, searchResult, nzb);
                    }
                }
            });
        }

        public void onException(final String reason) {
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                public void run() {
                    // On failure, pending is cleared so the user can retry the row; download mode
                    // is the only mode that sets it.
                    if (downloadNzbContent) {
                        tableWidgetItem.setData(DOWNLOAD_PENDING, false);
                    }
                    QMessageBox.critical(SearchWidget.this, "NZB Retrieval Failed", reason);
                }
            });
        }
    }

    // ----------------------------------------------------- PREVIEW
    @Override
    public Qt.Orientation getPreviewOrientation() {
        log.debug ("SearchWidget getPreviewOrientation called");
        // Horizontal is the fallback orientation if no splitter exists; otherwise the splitter's
        // current orientation is returned. buildUI starts it vertical.
        if (mainSplitter == null) {
            log.debug("Returning default horizontal orientation because of null splitter.  Most likely, preview panel is turned off.");
            return Qt.Orientation.Horizontal;
        }
        return mainSplitter.orientation();
    }

    @Override
    public boolean hasPreviewPanel() {
        return true;
    }

    @Override
    public boolean isShowingPreviewPanel() {
        return contentPaneView.isVisible();
    }

    @Override
    public void togglePreviewPanel() {
        contentPaneView.setVisible(!contentPaneView.isVisible());
    }

    @Override
    public void toggleOrientation(Boolean b) {
        // Acts only while the preview is visible. The current sizes are saved under the current
        // orientation, the splitter is flipped, and sizes saved for the target orientation are
        // restored if there are any. For example, horizontal [600, 400] is saved before switching
        // to vertical.
        if (!contentPaneView.isHidden() && mainSplitter != null) {

            if (mainSplitter.orientation() == Qt.Orientation.Horizontal) {
                lastSplitterHorizontalSizes = mainSplitter.sizes();
                mainSplitter.setOrientation(Qt.Orientation.Vertical);

                if (lastSplitterVerticalSizes != null) {
                    mainSplitter.setSizes(lastSplitterVerticalSizes);
                }

            } else {
                lastSplitterVerticalSizes = mainSplitter.sizes();
                mainSplitter.setOrientation(Qt.Orientation.Horizontal);

                if (lastSplitterHorizontalSizes != null) {
                    mainSplitter.setSizes(lastSplitterHorizontalSizes);
                }
            }
        }

    }

    @Override
    public boolean isFilterable() {
        return true;
    }

    @Override
    public boolean isFilterAsNewSearch() {
        return true;
    }

    /**
     * Search results are never shown as threads, so the threading methods of ThreadableOwner
     * return fixed values and setThreaded does nothing.
     */
    public boolean isThreaded() {
        return false;
    }

    public void setThreaded(boolean b) {
    }

    public String getNewsgroup() {
        return null;
    }

    @Override
    public boolean isThreadable() {
        return false;
    }

    @Override
    protected void showEvent(QShowEvent qShowEvent) {

        // On first show, the browser's stored font delta is applied. changeFontSize adds it to the
        // current delta of 0, and setPreferredFontDelta sets the same value again, so the delta
        // equals the browser's value afterwards.
        if (!initializedFonts) {
            changeFontSize(Browser.getInstance().getPreferredFontDelta());
            setPreferredFontDelta(Browser.getInstance().getPreferredFontDelta());
            initializedFonts = true;
        }

        super.showEvent(qShowEvent);

    }

    private void setPreferredFontDelta(int preferredFontDelta) {
        this.preferredFontDelta = preferredFontDelta;
    }

    private int getPreferredFontDelta() {
        return preferredFontDelta;
    }

    // -------------------------------------------------- fonts
    public void changeFontSize(int delta) {

        // The delta is relative: it is added to the running total, and every existing row's height
        // is then recomputed from that total. New rows pick up the total through
        // setModifiedRowHeight in appendSearchResults.
        log.debug("Changing font size change by : " + delta);

        FontAdjuster.changeFont(searchResultsTable, delta);

        setPreferredFontDelta(getPreferredFontDelta() + delta);

        for (int row = 0; row < searchResultsTable.rowCount(); row++) {
            setModifiedRowHeight(row);
        }
    }


}
