/*
 * Shows the shared download table under a toolbar of bulk actions and priority actions. The
 * constructor gets the table model and the text-size signal from the Browser singleton, then init
 * builds the layout and toolbar before connecting signals, because the slots need actions that
 * only buildUI creates. Pause-all, resume-all, clear and open-folder hand their work to the core
 * scheduled executor instead of doing it inside the slot. Priority moves are built from the
 * current row selection and run at once through ChangePriorityOfDownloadsAction. The
 * signalsConnected flag keeps connect and disconnect balanced, and an accepted close disconnects
 * everything.
 */
package com.valtanix.browser.desktop.download;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.content.ParseNzbAndDownloadContentAction;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.FontChangeSizeReceiver;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QHideEvent;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QItemSelection;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QToolBar;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

class DownloadPanelWidget extends DisplayComponent
        implements SignalManager, FontChangeSizeReceiver {
    private static final Logger log = Logger.getLogger(DownloadPanelWidget.class);
    /**
     * Index of the column painted by progressColumnDelegate, set up in buildUI; it is
     * package-visible so other classes in this package can use the same index.
     */
    static final int PROGRESS_COLUMN = 1;
    private final FileDownloadTableModel downloadTableModel;
    private final QTableView downloadTableView;
    private final ProgressColumnDelegate progressColumnDelegate;
    /**
     * A fresh menu replaces this field on each context-menu request, so it holds only the latest
     * one.
     */
    private QMenu contextMenu;
    /**
     * Browser's shared signal that carries a font-size delta; connectSignals routes it to
     * changeFontSize so the table follows global text-size changes.
     */
    private QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal;

    private QToolBar toolBar;
    /**
     * Loaded once when the class initializes and passed to the base class when the toolbar frame
     * is built.
     */
    public static final String STYLESHEET = StyleSheetService.getStyleSheet(
        StyleSheetService.StyleSheetBundle.CONTENT);
    private QAction openDownloadsFolderAction;
    private QAction moveDownAction;
    private QAction moveUpAction;
    private QAction moveToTopAction;
    private QAction clearListAction;
    private QAction resumeAllAction;
    private QAction pauseAllAction;
    private QAction openNzbAction;
    /**
     * These icons are static, so they load once and every panel instance shares them.
     */
    private static final QPixmap OPEN_NZB_ICON = new QPixmap(
        "classpath:icons/modern/open_folder25.png");
    private static final QPixmap PLAY_ICON = new QPixmap(
        "classpath:icons/modern/play25.png");
    private static final QPixmap PAUSE_ICON = new QPixmap(
        "classpath:icons/modern/pause25.png");
    private static final QPixmap MOVE_UP_ICON = new QPixmap(
        "classpath:icons/modern/up25.png");
    private static final QPixmap MOVE_DOWN_ICON = new QPixmap(
        "classpath:icons/modern/down25.png");
    private static final QPixmap MOVE_TO_TOP_ICON = new QPixmap(
        "classpath:icons/modern/top25.png");
    private static final QPixmap CLEAR_ICON = new QPixmap(
        "classpath:icons/modern/clear_list25.png");
    private static final QPixmap OPEN_DOWNLOADS_ICON = new QPixmap(
        "classpath:icons/modern/download_folder25.png");

    public DownloadPanelWidget() {
        setObjectName("downloadPanelWidget");
        // The model, view, delegate and signal must all be set before init runs, because buildUI
        // and connectSignals use each of them.
        this.downloadTableModel = Browser.getInstance().getDownloadModel();
        downloadTableView = new QTableView();
        downloadTableView.setObjectName("downloadTableView");
        progressColumnDelegate = new ProgressColumnDelegate(downloadTableView);
        this.textDisplaySizeChangedSignal = Browser.getInstance().
            getTextDisplaySizeChangedSignal();
        init();

        // The filter only logs, so it is installed only when debug logging is on at construction
        // time; turning debug on later does not add it.
        if (log.isDebugEnabled()) {
            installEventFilter(this);
        }
    }

    /**
     * buildUI must come before connectSignals because the toolbar actions and the selection model
     * do not exist until buildUI has run.
     */
    @Override
    public void init() {
        buildUI();
        connectSignals();
        super.init();
    }

    /**
     * Fills the base-class toolbar in order: the NZB action, then pause, resume and clear, then
     * the three priority moves, then the downloads folder, with separators between the groups.
     */
    protected QFrame constructToolbarFrame() {
        QFrame toolbarFrame = super.buildToolbarFrame(STYLESHEET);

        // Retrieve the tool bar placed first in the frame's layout
        toolBar = (QToolBar) toolbarFrame.layout().itemAt(0).widget();
        // Each action has the toolbar as its Qt parent, so the actions are deleted together with
        // the toolbar.
        openNzbAction = new QAction(new QIcon(OPEN_NZB_ICON),
                DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "openNzbDownloadPulldown"), toolBar);
        pauseAllAction = new QAction(new QIcon(PAUSE_ICON),
                DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "pauseAllDownloadPulldown"), toolBar);
        resumeAllAction = new QAction(new QIcon(PLAY_ICON),
                DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "resumeAllDownloadPulldown"), toolBar);
        clearListAction = new QAction(new QIcon(CLEAR_ICON),
                DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "clearAllDownloadPulldown"), toolBar);
        moveToTopAction = new QAction(new QIcon(MOVE_TO_TOP_ICON), 
            DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "moveJobToTopAction"), toolBar);
        moveUpAction = new QAction(new QIcon(MOVE_UP_ICON), 
            DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "promoteJobAction"), toolBar);
        moveDownAction = new QAction(new QIcon(MOVE_DOWN_ICON), 
            DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "demoteJobAction"), toolBar);
        // Each priority action gets its button text and its tooltip from different message keys.
        // Only downloadTableViewSelectionChanged enables them, and only when the selection holds
        // at least one job.
        moveToTopAction.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "moveJobToTop"));
        moveUpAction.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "promoteJob"));
        moveDownAction.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "demoteJob"));
        moveToTopAction.setEnabled(false);      // Initially disabled
        moveUpAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        openDownloadsFolderAction = new QAction(new QIcon(OPEN_DOWNLOADS_ICON),
                DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
                "openDownloadsFolderDownloadPulldown"), toolBar);
        toolBar.addAction(openNzbAction);
        toolBar.addSeparator();
        toolBar.addAction(pauseAllAction);
        toolBar.addAction(resumeAllAction);
        toolBar.addAction(clearListAction);
        toolBar.addSeparator();
        toolBar.addAction(moveToTopAction);
        toolBar.addAction(moveUpAction);
        toolBar.addAction(moveDownAction);
        toolBar.addSeparator();
        toolBar.addAction(openDownloadsFolderAction);
        return toolbarFrame;
    }

    public void buildUI() {
        QLayout layout = new QHBoxLayout();
        // Zero spacing and zero margin let the table fill the panel edge to edge.
        layout.setWidgetSpacing(0);

        layout.setMargin(0);
        // toolbarFrame is a field inherited from the base class; the layout built here holds only
        // the table view.
        toolbarFrame = constructToolbarFrame();

        downloadTableView.setModel(downloadTableModel);

        // The first three columns get fixed pixel widths (250, 250 and 150), and the last section
        // stretches to fill the remaining width.
        downloadTableView.setColumnWidth(0, 250);
        downloadTableView.setColumnWidth(1, 250);
        downloadTableView.setColumnWidth(2, 150);
        downloadTableView.horizontalHeader().setStretchLastSection(true);

        downloadTableView.verticalHeader().hide();
        // The vertical header is hidden and its rows use a fixed height, so rows do not resize to
        // fit their content.
        downloadTableView.verticalHeader().setResizeMode(QHeaderView.ResizeMode.Fixed);
        downloadTableView.setItemDelegateForColumn(PROGRESS_COLUMN, progressColumnDelegate);

        // Table view tweaks
        downloadTableView.setSelectionBehavior(
            QAbstractItemView.SelectionBehavior.SelectRows);
        // Mouse tracking makes the view deliver mouse moves even when no button is pressed, so
        // delegates can react to hover.
        downloadTableView.setMouseTracking(true);
        downloadTableView.setAutoScroll(false);

        downloadTableView.setTextElideMode(Qt.TextElideMode.ElideRight);
        downloadTableView.setAlternatingRowColors(true);
        // Editing starts whenever the current cell changes, so a delegate's editor can open
        // without a double click.
        downloadTableView.setEditTriggers(QAbstractItemView.EditTrigger.CurrentChanged);
        // With CustomContextMenu the view emits customContextMenuRequested instead of showing a
        // default menu; connectSignals routes that signal to
        // downloadTableViewCustomContextMenuRequested.
        downloadTableView.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
        layout.addWidget(downloadTableView);

        setLayout(layout);

        // Adjust the font size from the stored configuration
        changeFontSize(Browser.getInstance().getPreferredFontDelta());
    }

    /**
     * The argument is a size delta, not an absolute size. The same delta goes to the view and to
     * the progress delegate, which paints its column separately.
     */
    public void changeFontSize(int fontSizeChange) {
        log.debug("Changing font size change by : " + fontSizeChange);
        FontAdjuster.changeFont(downloadTableView, fontSizeChange);
        progressColumnDelegate.changeFontSize(fontSizeChange);
    }
    /**
     * Guards connectSignals and disconnectSignals so repeated calls do not connect the same slots
     * twice or disconnect slots that were never connected.
     */
    private boolean signalsConnected = false;

    // Slots
    @SuppressWarnings("unused")
    public void openDownloadsFolderAction() {
        // The directory is resolved on the executor, with null for both the subject and the
        // newsgroup, and the platform layer is then asked to show that path.
        CoreServicesProviderImpl.get().getScheduledExecutor().execute(
            new Runnable() {
                @Override
                public void run() {
                    String downloadPath = CoreServicesProviderImpl.get().
                        getUserConfigurationService().getPrimary().getDownloadDir().
                        buildDirectoryPathForSubjectAndNewsgroup(null, null);
                    PlatformProvider.getPlatform().selectFileOrFolder(downloadPath);
                }
            });

    }

    @SuppressWarnings("unused")
    public void openNzbAction() {
        // The NZB action is bound to this panel's main window and handed to the browser's action
        // processor instead of being run here.
        ParseNzbAndDownloadContentAction action = new ParseNzbAndDownloadContentAction(
            BrowserMainWindow.getMainWindowOf(this));
        Browser.getInstance().getActionProcessor().processAction(action);
    }

    @SuppressWarnings("unused")
    public void pauseAllActivated() {
        // Jobs already PAUSED are skipped; every job in any other state gets pause called.
        CoreServicesProviderImpl.get().getScheduledExecutor().execute(
            new Runnable() {
                @Override
                public void run() {
                    // The job list is read from the Browser model when the task runs on the
                    // executor, not when the button was pressed.
                    Iterator<IndexedFileDownloadJob> jobsIt = Browser.getInstance().getDownloadModel().getJobsList().iterator();
                    while (jobsIt.hasNext()) {
                        IndexedFileDownloadJob job = jobsIt.next();
                        if (job.getState() != JobState.PAUSED) {
                            job.pause();
                        }
                    }
                }
            });
    }

    @SuppressWarnings("unused")
    public void resumeAllActivated() {
        // Only jobs whose state is exactly PAUSED are unpaused; every other state is left alone.
        CoreServicesProviderImpl.get().getScheduledExecutor().execute(
            new Runnable() {
                @Override
                public void run() {
                    Iterator<IndexedFileDownloadJob> jobsIt = Browser.getInstance().getDownloadModel().getJobsList().iterator();
                    while (jobsIt.hasNext()) {
                        IndexedFileDownloadJob job = jobsIt.next();
                        if (job.getState() == JobState.PAUSED) {
                            job.unpause();
                        }
                    }
                }
            });
    }

    @SuppressWarnings("unused")
    public void clearAllActivated() {
        // Completed jobs are removed through the work engine's completed job service, and that
        // call runs on the executor.
        CoreServicesProviderImpl.get().getScheduledExecutor().execute(
            new Runnable() {
                @Override
                public void run() {
                    WorkEngineController.getCompletedJobService().removeAllCompletedJobs();
                }
            });
    }

    /**
     * The toolbar actions are null until constructToolbarFrame runs, and the view has a selection
     * model only after setModel, so this must follow buildUI.
     */
    public void connectSignals() {
        if (!signalsConnected) {
            downloadTableView.customContextMenuRequested.
                connect(this, "downloadTableViewCustomContextMenuRequested(QPoint)");
            downloadTableView.selectionModel().selectionChanged.
                connect(this, "downloadTableViewSelectionChanged(QItemSelection, QItemSelection)");
            textDisplaySizeChangedSignal.connect(this, "changeFontSize(int)");
            openDownloadsFolderAction.triggered.connect(this, "openDownloadsFolderAction()");
            openNzbAction.triggered.connect(this, "openNzbAction()");
            pauseAllAction.triggered.connect(this, "pauseAllActivated()");
            resumeAllAction.triggered.connect(this, "resumeAllActivated()");
            clearListAction.triggered.connect(this, "clearAllActivated()");
            moveUpAction.triggered.connect(this, "onMovePriorityUp()");
            moveDownAction.triggered.connect(this, "onMovePriorityDown()");
            moveToTopAction.triggered.connect(this, "onMovePriorityToTop()");
            signalsConnected = true;
        }
    }

    /**
     * Each signature string must match the one used in connectSignals exactly, or Qt finds no
     * connection to remove.
     */
    public void disconnectSignals() {
        if (signalsConnected) {
            downloadTableView.customContextMenuRequested.
                disconnect(this, "downloadTableViewCustomContextMenuRequested(QPoint)");
            downloadTableView.selectionModel().selectionChanged.
                disconnect(this, "downloadTableViewSelectionChanged(QItemSelection, QItemSelection)");
            textDisplaySizeChangedSignal.disconnect(this, "changeFontSize(int)");
            openDownloadsFolderAction.triggered.disconnect(this, "openDownloadsFolderAction()");
            openNzbAction.triggered.disconnect(this, "openNzbAction()");
            pauseAllAction.triggered.disconnect(this, "pauseAllActivated()");
            resumeAllAction.triggered.disconnect(this, "resumeAllActivated()");
            clearListAction.triggered.disconnect(this, "clearAllActivated()");
            moveUpAction.triggered.disconnect(this, "onMovePriorityUp()");
            moveDownAction.triggered.disconnect(this, "onMovePriorityDown()");
            moveToTopAction.triggered.disconnect(this, "onMovePriorityToTop()");
            signalsConnected = false;
        }
    }

    /**
     * Signals are disconnected only if the base class accepted the close, so a refused close
     * leaves the panel fully connected.
     */
    @Override
    protected void closeEvent(QCloseEvent event) {
        super.closeEvent(event);

        if (event.isAccepted()) {
            disconnectSignals();
        }
    }

    @Override
    protected void hideEvent(QHideEvent event) {
        super.hideEvent(event);
    }

    @Override
    protected void showEvent(QShowEvent event) {
        super.showEvent(event);
    }

    /**
     * This filter is installed only in debug mode. It logs every event, adds the rectangle and
     * region for paint events, and leaves the decision to consume the event to the base class.
     */
    @Override
    public boolean eventFilter(QObject obj, QEvent event) {
        if (event instanceof QPaintEvent) {
            QPaintEvent paintEvent = (QPaintEvent) event;
            log.debug(String.format("EVENT: %s RECT: %s REGION: %s", event, paintEvent.rect(), paintEvent.region()));
        } else {
            log.debug(String.format("EVENT: %s", event));
        }

        return super.eventFilter(obj, event);
    }

    // Slots
    @SuppressWarnings({"NestedAssignment", "unused"})
    private void downloadTableViewSelectionChanged(QItemSelection newSelection, 
        QItemSelection deselected) {
        // Both arguments are ignored and the whole selection is read again. For example, two
        // selected rows whose UserRole data is null give an empty job list, so the three actions
        // stay disabled.
        if (downloadTableView.selectionModel().selectedRows().isEmpty() || 
            buildSelectedJobsList().isEmpty()) {
            moveUpAction.setEnabled(false);
            moveDownAction.setEnabled(false);
            moveToTopAction.setEnabled(false);
        } else {
            moveUpAction.setEnabled(true);
            moveDownAction.setEnabled(true);
            moveToTopAction.setEnabled(true);
        }
    }

    @SuppressWarnings("unused")
    public void onMovePriorityUp() {
        // A new action with this panel as parent is created on each call, and execute is called on
        // it directly without any signal. An empty selection still reaches the service as an empty
        // list.
        List<ActiveJob> activeJobsList = buildSelectedJobsList();
        new ChangePriorityOfDownloadsAction(this, ChangePriorityOfDownloadsAction.PriorityAction.PROMOTE,
            activeJobsList).execute(false);
    }

    @SuppressWarnings("unused")
    public void onMovePriorityDown() {
        List<ActiveJob> activeJobsList = buildSelectedJobsList();
        new ChangePriorityOfDownloadsAction(this, ChangePriorityOfDownloadsAction.PriorityAction.DEMOTE,
            activeJobsList).execute(false);
    }

    @SuppressWarnings("unused")
    public void onMovePriorityToTop() {
        List<ActiveJob> activeJobsList = buildSelectedJobsList();
        new ChangePriorityOfDownloadsAction(this, ChangePriorityOfDownloadsAction.PriorityAction.TOP,
            activeJobsList).execute(false);
    }

    /**
     * Reads the job stored under UserRole for each selected row and skips null values; a non-null
     * value of another type would throw ClassCastException at the cast.
     */
    private List<ActiveJob> buildSelectedJobsList() {
        List<ActiveJob> activeJobsList = new LinkedList<ActiveJob>();
        for (QModelIndex selectedIndex : downloadTableView.selectionModel().selectedRows()) {
            IndexedFileDownloadJob job = (IndexedFileDownloadJob) selectedIndex.data(Qt.ItemDataRole.UserRole);
            if (job != null) {
                activeJobsList.add(job);
            }
        }
        return activeJobsList;
    }

    @SuppressWarnings("unused")
    private void downloadTableViewCustomContextMenuRequested(QPoint point) {
        // The model fills a new menu from the selected rows of column 0. The request point arrives
        // in viewport coordinates and is mapped to panel coordinates before the popup is shown.
        contextMenu = new QMenu();

        if (downloadTableView.selectionModel() != null) {
            downloadTableModel.buildContextMenu(contextMenu, downloadTableView.selectionModel().selectedRows(0));

            WidgetUtils.popupContextMenu(contextMenu, this, downloadTableView.viewport().mapTo(this, point));
        }
    }

    public void clearInactiveDownloads() {
        // Clearing a non-empty selection emits selectionChanged, which then disables the three
        // priority actions.
        downloadTableView.selectionModel().clearSelection();
    }

    /**
     * Asks Qt to repaint the table view widget; the model data is not reloaded.
     */
    public void reset() {
        downloadTableView.update();
    }
}
