/*
 * Builds and drives a Qt panel for browsing a newsgroup's articles as a threaded tree, with a
 * preview pane, a favourites side panel, a filter bar and a range bar for fetching more headers.
 * The constructor creates the models and widgets, lays them out through buildUI, wires Qt signals
 * by string signature in connectSignals, and only then initialises the range model. Clicks, Enter
 * and right-clicks on a row load that row's node into the preview pane through treeViewClicked.
 * Download actions from the first column run through activatedViaDelegate and the work engine.
 * Fetch progress updates the summary label and the enabled state of the OK, cancel and refresh
 * buttons through the timeStart/timeNow pair.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.LoadingIndicatorWidget;
import com.valtanix.browser.desktop.contentpane.ContentPaneModel;
import com.valtanix.browser.desktop.contentpane.ContentPaneView;
import com.valtanix.browser.desktop.contentpane.ThreadableOwner;
import com.valtanix.browser.desktop.newsgroup.GetMoreBarModel;
import com.valtanix.browser.desktop.newsgroup.RangeWidget;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.FontChangeSizeReceiver;
import com.valtanix.browser.desktop.util.StringFormatter;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.common.filter.DefaultSearchFilter;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.nntp.model.NewsgroupInfo;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QScrollBar;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSortFilterProxyModel;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QTreeView;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * UI Form for browsing Articles within a {@link NewsgroupInfo}.
 * 
 * Articles are represented in a {@link QTreeView}.
 * 
 * See {@link ContentModel} for the item model implementation.
 * 
 */
public class ContentThreadPanelWidget extends DisplayComponent implements ContentPanel, FontChangeSizeReceiver,
		ThreadableOwner {

	public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);

	private static final Logger log = Logger.getLogger(ContentThreadPanelWidget.class);

	/**
	 * Same role number that treeViewClicked reads to get the row's Node.
	 */
	static final int PROCESSING_TASK_ROLE = 32;

	private final NewsgroupInfo groupInfo;

	private final QFrame viewFrame;

	private final CustomTreeView treeView;

	private final QScrollBar treeViewVerticalScrollBar;

	private final ContentDisplayModel contentModel;

	private final ContentListFilterPanelWidget filterPanelWidget;

	private final SearchFilter searchFilter;

	private final RangeWidget getMoreBar;

	private final LoadingIndicatorWidget loadingIndicatorWidget;

	private final QSplitter messageBodySplitter;

	private final FavoriteDownloadSplitter favoritesPanelSplitter;

	private final ContentPaneModel contentPaneModel;

	private final ContentPaneView contentPaneView;

	private QLabel postSummaryLabel;

	private final QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal;

	private boolean initializedFonts;

	/**
	 * Refilled by buildUI with seven fixed x offsets, starting at 0 and ending at 700.
	 */
	private List<Integer> columnPositions = new ArrayList<Integer>();

	/**
	 * Splitter sizes saved when leaving vertical layout or hiding the pane, and restored when
	 * coming back to it; null until first saved, in which case restoring is skipped.
	 */
	private List<Integer> lastMessageBodySplitterVerticalSizes;

	private List<Integer> lastMessageBodySplitterHorizontalSizes;

	/**
	 * Last index passed to treeViewClicked, used to skip reloading when the same row is clicked
	 * again.
	 */
	private QModelIndex last;

	private final ContentThreadContextMenu contextMenu;

	private final FavoriteDownloadWidget favoriteWidget;

	private QLineEdit filterEdit;

	/**
	 * Millisecond timestamp used by filterTextChanged to throttle updates to at most one per 1500
	 * ms.
	 */
	private long lastFilterTime = 0;

	private GetMoreBarModel rangeModel;

	private boolean threaded = true;

	/**
	 * Non-null only while a fetch of more headers runs; buildSummaryStringFromState appends a
	 * progress estimate only when it is set, and dataChanged disables the buttons while it is set.
	 */
	private DateTime timeStart;

	/**
	 * Time of the latest progress signal; with timeStart it gives the elapsed time for the
	 * remaining-time estimate.
	 */
	private DateTime timeNow;

	private QPushButton cancelButton;

	private QPushButton okButton;

	private static final QPixmap REFRESH_PIX = new QPixmap("classpath:icons/modern/refresh16.png");

	private QPushButton getNewestButton;

	public String getNewsgroup() {
		return groupInfo.getName();
	}

	@Override
	public boolean isThreadable() {
		return true;
	}

	public boolean isThreaded() {
		return threaded;
	}

	public void setThreaded(boolean threaded) {
		this.threaded = threaded;
	}

	/**
	 * Tree view that hides branch lines on childless top-level rows, adds keyboard shortcuts, and
	 * treats a click in a row's decorator area as expand/collapse rather than selection.
	 */
	private class CustomTreeView extends QTreeView {

		private boolean threadsExpanded = false;

		public CustomTreeView() {
			super();
		}

		@Override
		protected void drawBranches(QPainter painter, QRect rect, QModelIndex index) {

			// In this binding the root index is null, so a top-level row without children gets no
			// branch decoration while every child row and every parent row does.
			if (index.parent() != null || index.model().hasChildren(index)) {
				super.drawBranches(painter, rect, index);
			}

		}

		@Override
		public void keyPressEvent(QKeyEvent event) {
			// T toggles all threads, Enter or Return opens the current row in the preview pane, a
			// lone Control press is swallowed, and every other key gets the default tree handling.
			if (event.key() == Qt.Key.Key_T.value()) {
				expandCollapseThreads();
			} else if (event.key() == Qt.Key.Key_Enter.value() || event.key() == Qt.Key.Key_Return.value()) {
				try {
					treeViewClicked(selectionModel().currentIndex());
				} catch (InvalidContentException e) {
					log.error(e, e);
				}
			} else {
				if (Qt.Key.Key_Control.value() != event.key()) {
					super.keyPressEvent(event);
				}
			}
		}

		/**
		 * The flag records only the last global action, so single threads opened or closed by hand
		 * do not change what the next T press does.
		 */
		public void expandCollapseThreads() {
			if (threadsExpanded) {
				threadsExpanded = false;
				this.collapseAll();
			} else {
				threadsExpanded = true;
				this.expandAll();
			}
		}

		/**
		 * Set when a press starts outside the decorator, so drags from there keep extending the
		 * selection even when the pointer passes over a decorator.
		 */
		private boolean allowMoveEvents = false;

		private boolean isInDecorator(QMouseEvent event) {

			QModelIndex index = this.indexAt(event.pos());

			// Only column 0 has a decorator; a press at x 10 on a row whose decorator width is 16
			// counts as inside.
			if (index != null && index.column() == 0) {
				// Role 45: width of the row decorator measured from the column's left edge
				int decoratorWidth = (Integer) index.data(45);
				if (event.pos().x() < decoratorWidth) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Row whose decorator received the last press; null when the press was elsewhere.
		 */
		private QModelIndex mousePressedIn = null;

		@Override
		protected void mousePressEvent(QMouseEvent event) {
			// A press inside the decorator is not passed on, so it neither changes the selection
			// nor starts a drag.
			if (!isInDecorator(event)) {
				allowMoveEvents = true;
				super.mousePressEvent(event);
			} else {
				mousePressedIn = indexAt(event.pos());
			}
		}

		@Override
		protected void mouseMoveEvent(QMouseEvent event) {
			if (allowMoveEvents || !isInDecorator(event)) {
				super.mouseMoveEvent(event);
			}
		}

		@Override
		protected void mouseReleaseEvent(QMouseEvent event) {
			allowMoveEvents = false;
			// Toggles the thread only when press and release hit the same row, so dragging off the
			// decorator cancels the toggle; the stored index is cleared either way.
			if (mousePressedIn != null && mousePressedIn.equals(indexAt(event.pos()))) {
				expandCollapseThread(mousePressedIn);
			} else {
				super.mouseReleaseEvent(event);
			}
			mousePressedIn = null;
		}
	}

	/**
	 * Relies on fields inherited from DisplayComponent (filterable, threadable, toolbarFrame). The
	 * content pane view is built after setModel because Qt replaces the view's selection model
	 * when a model is set, and the pane must watch the final one.
	 */
	public ContentThreadPanelWidget(NewsgroupInfo groupInfo, QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal) {
		this.filterable = true;
		this.threadable = true;
		this.groupInfo = groupInfo;
		this.setStyleSheet(STYLESHEET);

		this.searchFilter = new DefaultSearchFilter();
		this.filterPanelWidget = new ContentListFilterPanelWidget(this, searchFilter);
		this.contentPaneModel = new ContentPaneModel(this);
		this.rangeModel = new GetMoreBarModel(groupInfo.getName());
		this.getMoreBar = new RangeWidget(null, rangeModel);
		this.getMoreBar.setObjectName("getMoreBar");
		this.getMoreBar.setMouseTracking(true);
		postSummaryLabel = new QLabel(this);
		QFrame frame = new QFrame(this);
		frame.setMinimumWidth(300);
		frame.setStyleSheet(STYLESHEET);
		frame.setObjectName("threadPanelTopFrame");
		QGridLayout dispLayout = new QGridLayout();
		dispLayout.setSpacing(2);
		dispLayout.setHorizontalSpacing(10);
		dispLayout.setMargin(0);
		frame.setLayout(dispLayout);

		// Row 0 holds the summary label and the refresh button; row 1 holds the range bar with OK
		// and cancel beside it.
		dispLayout.addWidget(getMoreBar, 1, 0);
		dispLayout.addWidget(postSummaryLabel, 0, 0);

		cancelButton = new QPushButton(frame);
		cancelButton.setText("X");
		cancelButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "Cancel"));
		cancelButton.setObjectName("cancelButton");
		okButton = new QPushButton(frame);
		okButton.setText("OK");
		okButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getSelectedContent"));
		okButton.setObjectName("okButton");
		getNewestButton = new QPushButton(frame);
		getNewestButton.setIcon(new QIcon(REFRESH_PIX));
		getNewestButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getLatestContent"));
		getNewestButton.setObjectName("getNewestButton");

		dispLayout.addWidget(okButton, 1, 1);
		dispLayout.addWidget(cancelButton, 1, 2);
		dispLayout.addWidget(getNewestButton, 0, 2);

		this.contentModel = new ContentDisplayModel(this, rangeModel);

		this.viewFrame = new QFrame();
		this.viewFrame.setParent(this);
		this.viewFrame.setAttribute(Qt.WidgetAttribute.WA_MacShowFocusRect, false);
		this.treeView = new CustomTreeView();
		this.treeView.setAttribute(Qt.WidgetAttribute.WA_MacShowFocusRect, false);
		this.treeView.setParent(this);
		this.treeView.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
		this.treeView.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		this.treeView.sortByColumn(contentModel.getSortColumn(), contentModel.getSortOrder());
		this.treeView.header().setMovable(false);
		this.treeView.setSortingEnabled(true);
		this.treeView.setModel(contentModel);
		this.contentPaneView = new ContentPaneView(treeView.selectionModel(), this.contentPaneModel, textDisplaySizeChangedSignal, this);
		this.treeViewVerticalScrollBar = new QScrollBar(com.trolltech.qt.core.Qt.Orientation.Vertical);
		this.treeViewVerticalScrollBar.setParent(this);
		this.loadingIndicatorWidget = new LoadingIndicatorWidget();
		this.messageBodySplitter = new QSplitter();
		this.favoriteWidget = new FavoriteDownloadWidget(this);

		this.favoriteWidget.setObjectName("favoriteDownloadWidget");
		this.favoritesPanelSplitter = new FavoriteDownloadSplitter(this);
		this.favoritesPanelSplitter.setAttribute(Qt.WidgetAttribute.WA_MacShowFocusRect, false);

		// The returned handle is discarded.
		this.favoritesPanelSplitter.handle(1);
		this.contextMenu = new ContentThreadContextMenu(treeView, groupInfo);
		this.contextMenu.setObjectName("contextMenu");

		this.textDisplaySizeChangedSignal = textDisplaySizeChangedSignal;

		toolbarFrame = new QFrame();
		QHBoxLayout ql = new QHBoxLayout();
		toolbarFrame.setLayout(ql);
		toolbarFrame.setStyleSheet(STYLESHEET);
		toolbarFrame.setObjectName("tabToolbarFrame");
		toolbarFrame.layout().setContentsMargins(0, 0, 0, 0);
		toolbarFrame.setContentsMargins(0, 0, 0, 0);
		toolbarFrame.layout().setWidgetSpacing(0);
		toolbarFrame.layout().addWidget(contentPaneView.getToolBar());
		toolbarFrame.layout().addWidget(frame);

		// Layout first, then signal wiring, then rangeModel.init(), so any signals the range model
		// emits during init already reach dataChanged and the getMore slots.
		this.buildUI();
		this.connectSignals();
		this.rangeModel.init();
	}

	@SuppressWarnings("unused")
	private void getNewest() {
		// Disables all three fetch buttons until populationEventCompleted or dataChanged with no
		// running fetch enables them again.
		cancelButton.setEnabled(false);
		okButton.setEnabled(false);
		getNewestButton.setEnabled(false);
		this.getMoreBar.getNewest();
	}

	@SuppressWarnings("unused")
	private void ok() {
		cancelButton.setEnabled(false);
		okButton.setEnabled(false);
		getNewestButton.setEnabled(false);
		this.getMoreBar.ok();
	}

	@SuppressWarnings("unused")
	private void populationEventCompleted() {
		// Clears the progress timers so the next summary shows no estimate and dataChanged keeps
		// the buttons enabled.
		timeStart = null;
		timeNow = null;
		cancelButton.setEnabled(true);
		okButton.setEnabled(true);
		getNewestButton.setEnabled(true);
	}

	public void filterTextChanged(String text) {
		log.debug("filterTextChanged:" + text);
		// Throttle: with the last update at 10,000 ms, a call at 11,000 ms leaves it unchanged and
		// a call at 11,600 ms moves it to 11,600.
		if ((lastFilterTime + 1500) < System.currentTimeMillis()) {
			lastFilterTime = System.currentTimeMillis();

		}
	}

	@SuppressWarnings("static-access")
	public void connectSignals() {
		// Slots are bound by method name and parameter types as strings, so renaming a slot or
		// changing its parameters breaks the binding at run time, not at compile time;
		// disconnectSignals must list the same pairs.
		treeView.customContextMenuRequested.connect(this, "onTreeViewCustomContextContextMenuRequested(QPoint)");
		contentModel.modelAboutToBeReset.connect(this, "modelLoading()");
		contentModel.modelReset.connect(this, "modelDoneLoading()");
		contentModel.overviewJobFinished.connect(this, "overviewJobFinished()");
		contentPaneView.blockListEntryCreated.connect(this, "blockListEntryCreated(BlockListEntry)");
		contentPaneView.downloadNodeStarted.connect(this, "downloadNodeStarted(ActiveJob, Long)");
		contextMenu.blockListEntryCreated.connect(this, "blockListEntryCreated(BlockListEntry)");
		rangeModel.dataChanged.connect(this, "dataChanged()");
		filterPanelWidget.refreshed.connect(this, "filterPanelWidgetRefreshed()");
		treeView.clicked.connect(this, "treeViewClicked(QModelIndex)");
		treeView.activated.connect(this, "activated(QModelIndex)");
		getMoreBar.populationEventTriggered.connect(this, "getMorePopulationTriggered(ActiveJob)");
		getMoreBar.populationEventCompleted.connect(this, "populationEventCompleted()");
		textDisplaySizeChangedSignal.connect(this, "changeFontSize(int)");
		treeView.expanded.connect(this, "rowExpanded(QModelIndex)");
		rangeModel.getMoreTaskStarted.connect(this, "getMoreStarted()");
		rangeModel.getMoreTaskProgressing.connect(this, "getMoreProgressing()");
		rangeModel.getMoreTaskFinished.connect(this, "getMoreFinished()");
		// Cancel goes straight to the range bar and does not disable the buttons as ok() and
		// getNewest() do.
		cancelButton.clicked.connect(getMoreBar, "cancel()");
		okButton.clicked.connect(this, "ok()");
		getNewestButton.clicked.connect(this, "getNewest()");
	}

	@SuppressWarnings("unused")
	private void getMoreStarted() {
		timeStart = new DateTime();
		timeNow = null;
	}

	@SuppressWarnings("unused")
	private void getMoreProgressing() {
		// Starts timing on the first progress event if the start signal was not seen.
		if (timeStart == null) {
			getMoreStarted();
		}
		timeNow = new DateTime();
		buildSummaryStringFromState();
		// At 100 percent the timers are cleared after the summary is built, so this summary still
		// shows the estimate and the next one does not.
		if ((getMoreBar.getPercentOverviewComplete() != null) && (getMoreBar.getPercentOverviewComplete().intValue() >= 100)) {
			timeStart = null;
			timeNow = null;
		}
	}

	@SuppressWarnings("unused")
	private void getMoreFinished() {
		// Leaves timeNow as it is; getMoreStarted clears it when the next fetch begins.
		timeStart = null;
	}

	@SuppressWarnings("unused")
	private void modelLoading() {
		loadingIndicatorWidget.show();
	}

	@SuppressWarnings("unused")
	private void dataChanged() {

		// Button state follows whether a fetch is being timed: enabled when idle, disabled while
		// timeStart is set.
		if (timeStart == null) {
			cancelButton.setEnabled(true);
			okButton.setEnabled(true);
			getNewestButton.setEnabled(true);
		} else {
			cancelButton.setEnabled(false);
			okButton.setEnabled(false);
			getNewestButton.setEnabled(false);
		}
		buildSummaryStringFromState();
	}

	private void buildSummaryStringFromState() {

		// The second argument is the number of articles in the group's index range, e.g. low 1000
		// and high 1999 give 1000.
		StringBuilder summary = new StringBuilder(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "range_widget_summary", getMoreBar
				.getArticleTotals(), rangeModel.getNewsgroup().getHighArticleIndex() - rangeModel.getNewsgroup().getLowArticleIndex() + 1L));
		if (timeStart != null) {
			summary.append("      -      ");
			// Without a percentage or a progress timestamp, a fixed "unknown" text stands in for
			// the estimate.
			if (getMoreBar.getPercentOverviewComplete() == null || timeNow == null) {
				summary.append(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "unknown_time_estimate"));
			} else {
				float pctComplete = getMoreBar.getPercentOverviewComplete().floatValue();
				long timeTakenSoFar = (timeNow.getMillis() - timeStart.getMillis());
				// Projects total time from elapsed time and share done, then subtracts elapsed
				// time: 30,000 ms at 25 percent gives 120,000 total and 90,000 remaining.
				// Math.round on a float yields an int, so 0 percent (an infinite estimate) becomes
				// Integer.MAX_VALUE.
				float totalEstimate = timeTakenSoFar / (pctComplete / 100.0F);
				totalEstimate -= timeTakenSoFar;
				long fTotalEstimate = Math.round(totalEstimate);
				summary.append(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "percent_complete", getMoreBar
						.getPercentOverviewComplete()));
				summary.append(" (");
				// Estimates of one minute or less show as "< 1" plus the minutes text; longer ones
				// are formatted as a duration.
				if (fTotalEstimate > (1000 * 60)) {
					summary.append(StringFormatter.getDurationFromMilliseconds(fTotalEstimate, 1));
				} else {
					summary.append("< 1");
					summary.append(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "mins"));
				}
				summary.append(")");
			}
		}
		postSummaryLabel.setText(summary.toString());
	}

	@SuppressWarnings("unused")
	private void modelDoneLoading() {
		log.debug("modelDoneLoading");
		// Pairs with modelLoading: the indicator shown when the model starts resetting is hidden
		// when the reset ends, and the view is repainted.
		loadingIndicatorWidget.hide();
		treeView.update();
	}

	@SuppressWarnings("unused")
	private void overviewJobFinished() {
		loadingIndicatorWidget.hide();
	}

	@SuppressWarnings("static-access")
	public void disconnectSignals() {
		treeView.customContextMenuRequested.disconnect(this, "onTreeViewCustomContextContextMenuRequested(QPoint)");
		contentModel.modelAboutToBeReset.disconnect(this, "modelLoading()");
		contentModel.modelReset.disconnect(this, "modelDoneLoading()");
		contentModel.overviewJobFinished.disconnect(this, "overviewJobFinished()");
		contentPaneView.blockListEntryCreated.disconnect(this, "blockListEntryCreated(BlockListEntry)");
		contentPaneView.downloadNodeStarted.disconnect(this, "downloadNodeStarted(ActiveJob, Long)");
		contextMenu.blockListEntryCreated.disconnect(this, "blockListEntryCreated(BlockListEntry)");
		filterPanelWidget.refreshed.disconnect(this, "filterPanelWidgetRefreshed()");
		treeView.clicked.disconnect(this, "treeViewClicked(QModelIndex)");
		treeView.activated.disconnect(this, "activated(QModelIndex)");
		getMoreBar.populationEventTriggered.disconnect(this, "getMorePopulationTriggered(ActiveJob)");
		getMoreBar.populationEventCompleted.disconnect(this, "populationEventCompleted()");
		textDisplaySizeChangedSignal.disconnect(this, "changeFontSize(int)");
		treeView.expanded.disconnect(this, "rowExpanded(QModelIndex)");
		rangeModel.dataChanged.disconnect(this, "dataChanged()");
		rangeModel.getMoreTaskStarted.disconnect(this, "getMoreStarted()");
		rangeModel.getMoreTaskProgressing.disconnect(this, "getMoreProgressing()");
		rangeModel.getMoreTaskFinished.disconnect(this, "getMoreFinished()");
		okButton.clicked.disconnect(this, "ok()");
		cancelButton.clicked.disconnect(getMoreBar, "cancel()");
		getNewestButton.clicked.disconnect(this, "getNewest()");
	}

	@SuppressWarnings("unused")
	public void downloadNodeStarted(ActiveJob job, Long nodeId) {

		if (job instanceof FileDownloadJob) {
			@SuppressWarnings("unused")
			FileDownloadJob fdJob = (FileDownloadJob) job;

		}

		// Associate this download job with the selected row holding the node (role 36: node id)
		for (QModelIndex index : treeView.selectionModel().selectedIndexes()) {
			if (((Long) index.data(36)).longValue() == nodeId.longValue()) {
				contentModel.addJobToIndex(job, index);
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	private void rowExpanded(QModelIndex index) {

		// Look for link to other index (role 40)
		QModelIndex model = (QModelIndex) index.data(40);
		// A row can link to another index; expanding it expands that target and each of its
		// ancestors up to the root, so the target is visible.
		if (model != null) {
			// Map the linked index into the proxy model when sorting/filtering is in place
			if (index.model() instanceof QSortFilterProxyModel) {
				// The linked index belongs to the source model and must be mapped through the
				// sort/filter proxy before the view can use it; mapping yields null when the proxy
				// has filtered the row out.
				QSortFilterProxyModel sourceModel = (QSortFilterProxyModel) index.model();
				model = sourceModel.mapFromSource(model);
			}
			if (model != null) {
				treeView.expand(model);
				while (model.parent() != null) {
					model = model.parent();
					treeView.expand(model);
				}
			}
		} else {
			log.debug("expanding originally requested index");
			treeView.expand(index);
		}
	}

	@SuppressWarnings("unused")
	private void activated(QModelIndex index) {
		try {
			@SuppressWarnings("unused")
			List<Object> jobsToActivate = new ArrayList<Object>();
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * Runs the download button action for every selected row at once, choosing the action from the
	 * shared state. Any runtime exception is logged and rethrown to the caller.
	 */
	public void activatedViaDelegate(QModelIndex index) {
		try {
			// Keyed by row number so the per-column indexes of one row count once; rows in the
			// NON_BINARY state are skipped.
			HashMap<Integer, QModelIndex> rowPresent = new HashMap<Integer, QModelIndex>();
			// Keep one index per selected row and require all of them to share the same download state
			ContentDisplayModel.State state = null;
			for (QModelIndex temp : treeView.selectionModel().selectedIndexes()) {
				ContentDisplayModel.State tState = (ContentDisplayModel.State) temp.data(43);

				if (tState != ContentDisplayModel.State.NON_BINARY) {
					if (!rowPresent.containsKey(temp.row())) {
						rowPresent.put(temp.row(), temp);
						if (state == null) {
							state = tState;
						} else if (state != tState) {
							// Mixed states mean no single action fits, so nothing is done for any
							// row.
							log.error("Cannot activate multi-selected rows in different states of download");
							return;
						}
					}
				}
			}

			// A non-empty map implies state was set in the loop, so the switch never sees null.
			if (!rowPresent.isEmpty()) {
				switch (state) {
				case DOWNLOADED:
					// Downloaded, reveal the file on the platform
					for (QModelIndex td : rowPresent.values()) {
						// The row's value is read as a file path and revealed by the platform
						// layer; rows without one are skipped.
						String fqFile = (String) td.data(44);
						if (fqFile != null) {
							PlatformProvider.getPlatform().selectFileOrFolder(fqFile);
						}
					}
					break;
				case IDLE:
				case STOPPED:
					for (QModelIndex td : rowPresent.values()) {
						try {
							long nodeId = (Long) td.data(36);
							log.info("Downloading node id: " + nodeId);
							// The job is attached to the row before it is requested, so the row
							// already holds the job when the work engine starts it.
							ActiveJob activeJob = WorkEngineController.getActiveJobService().buildJob(
									JobType.INDEXED_DOWNLOAD_FILE, new FileDownloadJobParameters(nodeId));
							contentModel.addJobToIndex(activeJob, td);
							WorkEngineController.getActiveJobService().requestJob(activeJob);
						} catch (NumberFormatException e) {
							log.warn(e);
						}
					}
					break;
				case DOWNLOADING:
					for (QModelIndex td : rowPresent.values()) {
						long nodeId = (Long) td.data(36);
						// The row's running job is paused, or resumed in the PAUSED case; rows
						// with no job are skipped.
						ActiveJob activeJob = (ActiveJob) td.data(42);
						if (activeJob != null) {
							activeJob.pause();
						}
					}
					break;
				case PAUSED:

					for (QModelIndex td : rowPresent.values()) {
						long nodeId = (Long) td.data(36);
						ActiveJob activeJob = (ActiveJob) td.data(42);
						if (activeJob != null) {
							activeJob.unpause();
						}
					}
					break;

				case ERRORED:
					log.info("Download button has no action for " + state);
					break;
				}
			}

		} catch (RuntimeException e) {
			log.error("", e);
			throw e;
		}
	}

	@SuppressWarnings("unused")
	private void blockListEntryCreated(final BlockListEntry entry) {
		ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
			public void run() {
				CoreServicesProviderImpl.get().getUserConfigurationService().saveAdditionalBlockListEntry(entry);
				ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
					public void run() {
						getContentModel().reloadGroup();
						hideContentPane();
					}
				});
			}
		});
	}

	@SuppressWarnings("unused")
	protected void treeRowChanged(QModelIndex newIndex, QModelIndex oldIndex) {
		log.debug(String.format("treeRowChanged.  newIndex: %s, oldIndex: %s", (newIndex == null ? null : newIndex.row()), (oldIndex == null ? null
				: oldIndex.row())));
		// With no previous index, the change is the initial selection and does not load the
		// preview.
		if (oldIndex == null) {
			return;
		}
		try {
			treeViewClicked(newIndex);
		} catch (InvalidContentException e) {
			log.debug(String.format("Failed to change to newIndex:%s.  No further actions available.", oldIndex), e);
			return;
		}
	}

	@Override
	protected void disposed() {
		log.info("Disposing: " + this);
		// Signals are released before the base class disposes the widget, so no slot runs on a
		// disposed panel.
		disconnectSignals();
		super.disposed();
	}

	@SuppressWarnings("unused")
	protected void getMorePopulationTriggered(ActiveJob job) {
		loadingIndicatorWidget.show();
	}

	public void buildUI() {
		final QVBoxLayout layout = new QVBoxLayout();

		columnPositions.clear();
		columnPositions.add(0);
		columnPositions.add(65);
		columnPositions.add(85);
		columnPositions.add(350);
		columnPositions.add(450);
		columnPositions.add(600);
		columnPositions.add(700);
		QHBoxLayout splitterLayout = new QHBoxLayout();

		favoriteWidget.setMinimumWidth(0);

		QSizePolicy policy = new QSizePolicy();
		// Favourites panel keeps its minimum width but grows vertically; the list area to its
		// right expands both ways.
		policy.setHorizontalPolicy(QSizePolicy.Policy.Minimum);
		policy.setVerticalPolicy(QSizePolicy.Policy.Expanding);

		favoriteWidget.setSizePolicy(policy);

		this.favoritesPanelSplitter.setChildrenCollapsible(true);
		favoritesPanelSplitter.setOpaqueResize(true);
		favoritesPanelSplitter.setOrientation(Qt.Orientation.Horizontal);
		favoritesPanelSplitter.addWidget(favoriteWidget);
		// Stretch factors 1 and 4 split any extra width between the favourites panel and the list
		// area in a 1 to 4 ratio.
		favoritesPanelSplitter.setStretchFactor(0, 1);
		splitterLayout.setContentsMargins(0, 0, 0, 0);
		splitterLayout.setMargin(0);
		splitterLayout.addWidget(favoritesPanelSplitter);
		setLayout(splitterLayout);
		// Anonymous frame that asks for 1000 pixels of width and states no preferred height.
		QFrame layoutFrame = new QFrame() {
			@Override
			public QSize sizeHint() {
				return new QSize(1000, -1);
			}
		};
		QVBoxLayout layout2 = new QVBoxLayout();
		layoutFrame.setLayout(layout2);
		layout2.setContentsMargins(0, 0, 0, 0);
		layout2.setMargin(0);
		layout2.setWidgetSpacing(0);
		QSizePolicy policy2 = new QSizePolicy();
		policy2.setHorizontalPolicy(QSizePolicy.Policy.Expanding);
		policy2.setVerticalPolicy(QSizePolicy.Policy.Expanding);
		layoutFrame.setSizePolicy(policy2);
		favoritesPanelSplitter.addWidget(layoutFrame);
		favoritesPanelSplitter.setStretchFactor(1, 4);

		// List above the preview pane by default; neither side can be collapsed to zero by
		// dragging.
		this.messageBodySplitter.setChildrenCollapsible(false);
		messageBodySplitter.setOpaqueResize(true);
		messageBodySplitter.setOrientation(Qt.Orientation.Vertical);

		messageBodySplitter.addWidget(this.buildMessageListThreadView());
		messageBodySplitter.addWidget(contentPaneView);

		layout2.addWidget(this.filterPanelWidget);
		this.filterPanelWidget.show();

		layout2.addWidget(messageBodySplitter);
		// The large stretch factor gives nearly all vertical space to the splitter rather than the
		// filter panel above it.
		layout2.setStretchFactor(messageBodySplitter, 100);
		// Parenting the loading indicator to the tree view places it over the article list.
		this.loadingIndicatorWidget.setParent(treeView);
		this.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);

		// The content pane stays hidden until content is activated
		this.contentPaneView.hide();
	}

	@SuppressWarnings("unused")
	private void filterPanelWidgetRefreshed() {
		contentModel.filter(searchFilter);
	}

	protected QFrame buildMessageListThreadView() {
		final QVBoxLayout layout = new QVBoxLayout();

		layout.setMargin(0);
		layout.setWidgetSpacing(0);
		viewFrame.setLayout(layout);
		this.treeView.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);

		// With tracking off, the scroll bar reports its value only when the slider is released, so
		// the list scrolls after a drag ends rather than on every move.
		this.treeViewVerticalScrollBar.setTracking(false);
		this.treeView.setVerticalScrollBar(treeViewVerticalScrollBar);
		this.treeView.setIndentation(10);
		this.treeView.setAlternatingRowColors(true);
		this.treeView.setUniformRowHeights(true);
		this.treeView.setObjectName("contentThreadTableView");
		this.treeView.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
		// Columns 0 to 5 each get their own delegate; column 0 hosts the download button that
		// calls activatedViaDelegate, and columns 2 and 5 share one delegate class with a
		// different flag.
		this.treeView.setItemDelegateForColumn(0, new ContentThreadDownloadButtonDelegate(this));
		this.treeView.setItemDelegateForColumn(1, new ContentTypeDelegate());
		this.treeView.setItemDelegateForColumn(2, new ContentThreadPanelWidgetDelegate(this, true));
		this.treeView.setItemDelegateForColumn(3, new DateDelegate(this));
		this.treeView.setItemDelegateForColumn(4, new SizeDelegate(this));
		this.treeView.setItemDelegateForColumn(5, new ContentThreadPanelWidgetDelegate(this, false));
		this.treeView.setColumnWidth(DisplayColumn.DownloadStatus.getColumnPosition(), DisplayColumn.DownloadStatus.getDefaultWidth());
		this.treeView.setColumnWidth(DisplayColumn.ContentType.getColumnPosition(), DisplayColumn.ContentType.getDefaultWidth());
		this.treeView.setColumnWidth(DisplayColumn.Subject.getColumnPosition(), DisplayColumn.Subject.getDefaultWidth());
		this.treeView.setColumnWidth(DisplayColumn.Date.getColumnPosition(), DisplayColumn.Date.getDefaultWidth());
		this.treeView.setColumnWidth(DisplayColumn.Size.getColumnPosition(), DisplayColumn.Size.getDefaultWidth());
		this.treeView.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
		this.treeView.setRootIsDecorated(true);

		layout.addWidget(treeView);

		return this.viewFrame;
	}

	@SuppressWarnings("unused")
	private void onTreeViewCustomContextContextMenuRequested(QPoint point) {
		QModelIndex index = this.treeView.indexAt(point);
		// A right-click first opens the row under the pointer, then the menu is built from the
		// full selection and shown at the click point in viewport coordinates.
		if (index != null) {
			try {
				treeViewClicked(index);
			} catch (InvalidContentException e) {
				log.error("Invalid Content Exception", e);
			}
		}
		contextMenu.updateWithSelection(treeView.selectionModel().selection());

		WidgetUtils.popupContextMenu(contextMenu, treeView.viewport(), point);
	}

	/**
	 * The pane is shown before loading, so a hidden preview pane reappears whenever content is
	 * activated.
	 */
	public void activateContent(final long nodeId) {

		this.contentPaneView.show();

		// Populate the panel based on the nodeId
		this.contentPaneModel.load(nodeId);
	}

	public void activateContent(final Node node) {

		this.contentPaneView.show();

		// Populate the panel based on the nodeId
		this.contentPaneModel.load(node.getId());
	}

	protected void treeViewClicked(QModelIndex last) throws InvalidContentException {
		// Returning early avoids reloading the preview when the same row is activated again by
		// click, Enter or right-click.
		if (this.last != null && this.last.equals(last)) {
			// Most common case is typically a simple click again on the last
			// item
			return;
		}

		// Stored before the data check, so a second activation of a row without a Node returns
		// silently instead of throwing again.
		this.last = last;
		// Role 32: the Node shown in the row
		Object data = last.data(32);
		if (!(data instanceof Node)) {
			throw new InvalidContentException(String.format("Expected data for Display at the given index, but none was found.  Index row was %d", last
					.row()));
		}

		Node node = (Node) data;
		activateContent(node.getId());
	}

	@Override
	public void toggleOrientation(final Boolean value) {
		// The argument is not consulted; each call flips the orientation, and only while the
		// preview pane is visible. Sizes for the orientation being left are saved and the other
		// orientation's saved sizes, if any, are restored.
		if (!contentPaneView.isHidden() && messageBodySplitter != null) {
			if (messageBodySplitter.orientation() == Qt.Orientation.Horizontal) {
				lastMessageBodySplitterHorizontalSizes = messageBodySplitter.sizes();
				messageBodySplitter.setOrientation(Qt.Orientation.Vertical);
				if (lastMessageBodySplitterVerticalSizes != null) {
					messageBodySplitter.setSizes(lastMessageBodySplitterVerticalSizes);
				}
			} else {
				lastMessageBodySplitterVerticalSizes = messageBodySplitter.sizes();
				messageBodySplitter.setOrientation(Qt.Orientation.Horizontal);
				if (lastMessageBodySplitterHorizontalSizes != null) {
					messageBodySplitter.setSizes(lastMessageBodySplitterHorizontalSizes);
				}
			}
		}
	}

	public ContentModel getContentModel() {
		return contentModel;
	}

	@Override
	public void togglePreviewPanel() {
		// Sizes are saved for the current orientation before hiding and restored when shown, so
		// the user's split survives toggling.
		if (contentPaneView.isHidden()) {
			contentPaneView.show();
			if (messageBodySplitter != null) {
				if (messageBodySplitter.orientation() == Qt.Orientation.Horizontal) {
					if (lastMessageBodySplitterHorizontalSizes != null) {
						messageBodySplitter.setSizes(lastMessageBodySplitterHorizontalSizes);
					}
				} else {
					if (lastMessageBodySplitterVerticalSizes != null) {
						messageBodySplitter.setSizes(lastMessageBodySplitterVerticalSizes);
					}
				}
			}
		} else {
			if (messageBodySplitter != null) {
				if (messageBodySplitter.orientation() == Qt.Orientation.Horizontal) {
					lastMessageBodySplitterHorizontalSizes = messageBodySplitter.sizes();
				} else {
					lastMessageBodySplitterVerticalSizes = messageBodySplitter.sizes();
				}
			}
			contentPaneView.hide();
		}
	}

	@Override
	public Qt.Orientation getPreviewOrientation() {
		log.debug("ContentThreadPanelWidget getPreviewOrientation called");
		if (messageBodySplitter == null) {
			//Defaulting to horizontal
			log.debug("Returning default horizontal orientation because of null splitter.  Most likely, preview panel is turned off.");
			return Qt.Orientation.Horizontal;
		}
		return messageBodySplitter.orientation();
	}

	@Override
	public boolean hasPreviewPanel() {
		return true;
	}

	@Override
	public boolean isShowingPreviewPanel() {
		return !contentPaneView.isHidden();
	}

	@Override
	protected void showEvent(QShowEvent event) {
		// Apply the preferred font size the first time the panel is shown

		if (!initializedFonts) {
			// The user's preferred font delta is applied once, on the first show, so later shows
			// do not apply it again.
			changeFontSize(Browser.getInstance().getPreferredFontDelta());
			initializedFonts = true;
		}
		super.showEvent(event);
	}

	public void changeFontSize(int change) {
		log.debug("Changing font size change by : " + change);
		// Applies the change to the preview pane and the tree, then to the tree's child widgets.
		FontAdjuster.changeFont(change, contentPaneView, treeView);
		FontAdjuster.changeFont(change, treeView.children());
	}

	/**
	 * Hides the pane without saving splitter sizes, unlike togglePreviewPanel.
	 */
	void hideContentPane() {
		this.contentPaneView.setVisible(false);
	}

	@Override
	public FilterPanelWidget getFilterPanelWidget() {
		return filterPanelWidget;
	}

	/**
	 * Toggles one thread; the custom tree view calls this when a decorator is clicked.
	 */
	public void expandCollapseThread(QModelIndex index) {
		if (treeView.isExpanded(index)) {
			treeView.collapse(index);
		} else {
			treeView.expand(index);
		}
	}

	@Override
	public QSize sizeHint() {
		// Width of 1000 pixels with -1 height, meaning no preferred height.
		return new QSize(1000, -1);
	}

}
