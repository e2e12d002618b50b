package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.ColumnModel;
import com.valtanix.browser.desktop.FieldColumn;
import com.valtanix.browser.desktop.LoadingIndicatorWidget;
import com.valtanix.browser.desktop.MessageIndicatorWidget;
import com.valtanix.browser.desktop.content.FavoriteDownloadSplitter;
import com.valtanix.browser.desktop.content.FavoriteDownloadWidget;
import com.valtanix.browser.desktop.uiaction.base.DelegatingAction;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.FontChangeSizeReceiver;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DocumentModeTabWidget;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupField;
import com.valtanix.common.filter.KeyWordFilter;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QItemSelection;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QResizeEvent;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QToolBar;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The panel listing the available newsgroups, with a favorites sidebar, a
 * toolbar and a group details pane.
 */
public class NewsgroupListPanelWidget extends DisplayComponent implements SignalManager, FontChangeSizeReceiver {

	/**
	 * The <code>Log4J</code> logging facility.
	 */
	private static final Logger log = Logger.getLogger(NewsgroupListPanelWidget.class);

	/**
	 * The requested height of each row, in pixels.
	 */
	private final int ROW_HEIGHT = 25;

	/**
	 * The default number of entries viewed per page of newsgroup results to the
	 * user.
	 */
	public static final int DEFAULT_PAGE_SIZE = 100;

	/**
	 * The component's list of linked newsgroups headers.
	 */
	private NewsgroupListModel groupListModel;

	/**
	 * The top-level splitter for the favorites panel.
	 */
	private final FavoriteDownloadSplitter favoritesPanelSplitter;

	/**
	 * The top-level widget for favorites panel.
	 */
	private final FavoriteDownloadWidget favoriteWidget;

	/**
	 * The context menu for item selection.
	 */
	private final QMenu contextMenu;

	/**
	 * The table containing newsgroup results from searches.
	 */
	private final QTableView groupListTableView;

	/**
	 * Splitter for the table containing newsgroup searches.
	 */
	private final QSplitter groupInfoSplitter;

	/**
	 * The sidebar, which displays additional details on the selected
	 * newsgroup.
	 */
	private final DocumentModeTabWidget groupInfoWidget;

	// containers and labels for the group details tab
	private final QFrame groupDetailsFrame;
	private final QFrame groupDetailsTitleFrame;
	private final QLabel groupNameIconLabel;
	private final QLabel groupNameLabel;
	private final SubscriptionDelegate groupSubscriptionDelegate;
	private final LoadingIndicatorWidget loadingIndicatorWidget;

	/**
	 * Used to display the message to the user that there are no results.
	 */
	private MessageIndicatorWidget noResultsIndicator;

	/**
	 * Used to store the previous vertical group information splitter sizes.
	 */
	private List<Integer> lastSplitterVerticalSizes;

	/**
	 * Used to store the previous horizontal group information splitter sizes.
	 */
	private List<Integer> lastSplitterHorizontalSizes;

	/**
	 * Handles the content text size changes.
	 */
	private QSignalEmitter.Signal1<Integer> textDisplaySizeChanged;
	private boolean initializedFonts;

	/**
	 * Defines the cascading style sheet associated with this class.
	 */
	public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);

	/**
	 * The toolbar action to open a selected newsgroup in a new tab.
	 */
	private QAction openGroupInNewTabAction;

	/**
	 * The toolbar action to open a selected newsgroup in a window.
	 */
	private QAction openGroupInNewWindowAction;

	/**
	 * The toolbar action menu for group open selection actions.
	 */
	private QAction openActions;

	/**
	 * The panel's toolbar, which provides icon buttons for specific news group
	 * interactions.
	 */
	private QToolBar toolBar;

	/**
	 * A QPixmap needs a running Qt application, so this class must not be initialized before one
	 * exists.
	 */
	private static final QPixmap OPEN_ICON = new QPixmap("classpath:icons/modern/eject25.png");

	/**
	 * Creates a new group list panel.
	 */
	public NewsgroupListPanelWidget(QSignalEmitter.Signal1<Integer> textDisplaySizeChanged) {
		this.setObjectName("newsgroupListPanelWidget");
		favoriteWidget = new FavoriteDownloadWidget(this);
		favoritesPanelSplitter = new FavoriteDownloadSplitter(this);
		contextMenu = new QMenu(this);
		contextMenu.setObjectName("contextMenu");
		groupListTableView = new QTableView() {
			@Override
			protected void paintEvent(QPaintEvent event) {
				super.paintEvent(event);
				if (this.model() != null && this.model().rowCount() > 0) {
					// The indicator field is assigned later in this constructor, but painting
					// happens from the event loop after construction. The first paint with any
					// rows hides the indicator.
					loadingIndicatorWidget.hide();
				}
			}
		};
		groupListTableView.setObjectName("groupListTableView");
		groupListTableView.setAlternatingRowColors(true);
		groupListTableView.setShowGrid(true);
		groupSubscriptionDelegate = new SubscriptionDelegate(this);
		groupSubscriptionDelegate.setObjectName("groupSubscriptionDelegate");
		groupInfoSplitter = new QSplitter();
		groupInfoSplitter.setObjectName("groupInfoSplitter");

		groupInfoWidget = new DocumentModeTabWidget();
		groupInfoWidget.setObjectName("groupInfoWidget");
		// The details sidebar starts hidden, so at first the splitter shows only the table.
		groupInfoWidget.setVisible(false);
		groupDetailsFrame = new QFrame();
		groupDetailsFrame.setObjectName("groupDetailsFrame");
		groupDetailsTitleFrame = new QFrame();
		groupDetailsTitleFrame.setObjectName("groupDetailsTitleFrame");
		groupNameIconLabel = new QLabel();
		groupNameIconLabel.setObjectName("groupNameIconLabel");
		groupNameLabel = new QLabel();
		groupNameLabel.setObjectName("groupNameLabel");
		loadingIndicatorWidget = new LoadingIndicatorWidget();
		loadingIndicatorWidget.setObjectName("loadingIndicatorWidget");

		// intialize the model
		groupListModel = new NewsgroupListModel(this);
		// Four columns. The widths set in buildNewsgroupListTableView and the one-row selection
		// check both depend on this count.
		ColumnModel<Newsgroup> columnModel = new ColumnModel<Newsgroup>(
				new FieldColumn<Newsgroup>(NewsgroupField.NAME),
				new FieldColumn<Newsgroup>(NewsgroupField.NAME),
				new FieldColumn<Newsgroup>(NewsgroupField.ARTICLE_COUNT_ESTIMATE),
				new FieldColumn<Newsgroup>(NewsgroupField.LAST_UPDATED));

		groupListModel.setColumnModel(columnModel);
		// Initialized before buildUI, which reads rowCount to decide whether to show the loading
		// indicator.
		groupListModel.init();

		// Assigned before connectSignals, which connects changeFontSize to this signal.
		this.textDisplaySizeChanged = textDisplaySizeChanged;
		// finally, build the UI
		buildUI();
		// Must follow buildUI, because the table's selection model used here exists only after
		// setModel in buildNewsgroupListTableView.
		connectSignals();
	}

	public void openCurrentSelectionInThisTab() {
		// Tests for exactly one selected row. With row selection each selected row gives one index
		// per column, so with four columns one row gives 4/4 = 1, two rows 8/4 = 2 and none 0/4 =
		// 0. With no header sections the quotient is NaN and never equals 1.
		if ((float) groupListTableView.selectionModel().selectedIndexes().size()
				/ (float) groupListTableView.horizontalHeader().count() == 1.00f) {
			// All indexes of the single selected row share its row number, so the first one is
			// enough.
			Newsgroup group = groupListModel.getNewsgroup(groupListTableView.selectionModel().selectedIndexes().get(0)
					.row());
			// Opens in the window that contains this panel, while the new tab and double-click
			// paths use the active main window.
			Browser.getInstance().getActionProcessor()
					.processAction(new OpenNewsgroupInThisTabAction(BrowserMainWindow.getMainWindowOf(this),group.getName()));
		}
	}

	public void openCurrentSelectionInNewTab() {
		// Same one-row test as in openCurrentSelectionInThisTab; only a single selected row
		// passes.
		if ((float) groupListTableView.selectionModel().selectedIndexes().size()
				/ (float) groupListTableView.horizontalHeader().count() == 1.00f) {
			Newsgroup group = groupListModel.getNewsgroup(groupListTableView.selectionModel().selectedIndexes().get(0)
					.row());
			Browser.getInstance().getActionProcessor()
					.processAction(new OpenNewsgroupAction(BrowserMainWindow.getActiveMainWindow(), group.getName()));
		}
	}

	public void openCurrentSelectionInNewWindow() {
		// Same one-row test as in openCurrentSelectionInThisTab; only a single selected row
		// passes.
		if ((float) groupListTableView.selectionModel().selectedIndexes().size()
				/ (float) groupListTableView.horizontalHeader().count() == 1.00f) {
			Newsgroup group = groupListModel.getNewsgroup(groupListTableView.selectionModel().selectedIndexes().get(0)
					.row());
			Browser.getInstance().getActionProcessor()
					.processAction(new OpenNewsgroupInNewWindowAction(group.getName()));
		}
	}

	/**
	 * Builds the toolbar
	 * 
	 * @return the frame holding the toolbar
	 */
	protected QFrame constructToolbarFrame() {
		QFrame toolBarFrame = super.buildToolbarFrame(STYLESHEET);
		// Relies on the toolbar being the first item in the layout of the frame built by
		// buildToolbarFrame; any other widget there makes this cast fail.
		toolBar = (QToolBar) toolBarFrame.layout().itemAt(0).widget();

		openActions = new QAction(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "openButton"), toolBar);
		openActions.setObjectName("toolBarNewsgroupOpenButton");
		openActions.setIcon(new QIcon(OPEN_ICON));
		// The open actions start disabled until exactly one row is selected.
		openActions.setEnabled(false);
		// Clicking the button itself opens in this tab; its drop-down menu holds the new tab and
		// new window choices.
		openActions.triggered.connect(this, "openCurrentSelectionInThisTab()");
		QMenu openActionsMenu = new QMenu(toolBar);
		// open in new tab
		this.openGroupInNewTabAction = new QAction(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
				"openGroupInNewTabAction"), this);
		this.openGroupInNewTabAction.triggered.connect(this, "openCurrentSelectionInNewTab()");
		this.openGroupInNewTabAction.setEnabled(false);

		// open in new window
		this.openGroupInNewWindowAction = new QAction(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
				"openGroupInNewWindowAction"), this);
		this.openGroupInNewWindowAction.triggered.connect(this, "openCurrentSelectionInNewWindow()");
		this.openGroupInNewWindowAction.setEnabled(false);

		openActionsMenu.addAction(openGroupInNewTabAction);
		openActionsMenu.addAction(openGroupInNewWindowAction);
		openActions.setMenu(openActionsMenu);

		toolBar.addAction(openActions);

		return toolBarFrame;
	}

	public void buildUI() {
		this.setStyleSheet(STYLESHEET);
		// build the basic layout
		QHBoxLayout mainLayout = new QHBoxLayout();

		// build the toolbar
		this.toolbarFrame = constructToolbarFrame();

		// now add the splitter containing search results and associated details
		{
			// A minimum width of zero plus collapsible children lets the favorites pane be dragged
			// fully closed.
			favoriteWidget.setMinimumWidth(0);
			favoriteWidget.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);
			favoritesPanelSplitter.setChildrenCollapsible(true);
			favoritesPanelSplitter.setOpaqueResize(true);
			favoritesPanelSplitter.setOrientation(Qt.Orientation.Horizontal);
			favoritesPanelSplitter.addWidget(favoriteWidget);
			favoritesPanelSplitter.setStretchFactor(0, 1);

			mainLayout.setContentsMargins(0, 0, 0, 0);
			mainLayout.setMargin(0);
			mainLayout.addWidget(favoritesPanelSplitter);
			setLayout(mainLayout);
			QFrame wrapperFrame = new QFrame() {
				@Override
				public QSize sizeHint() {
					// Asks for 1000 px of width. The height of -1 leaves the height unspecified,
					// so the layout decides it.
					return new QSize(1000, -1);
				}
			};
			wrapperFrame.setObjectName("helloBrowserWidgetWebViewFrame");
			QVBoxLayout wrapperFrameLayout = new QVBoxLayout();
			wrapperFrame.setLayout(wrapperFrameLayout);
			wrapperFrameLayout.setWidgetSpacing(0);
			wrapperFrameLayout.setMargin(0);
			wrapperFrameLayout.setContentsMargins(0, 0, 0, 0);
			favoritesPanelSplitter.addWidget(wrapperFrame);

			// give the content frame more room than the favorites and
			// downloads view
			favoritesPanelSplitter.setStretchFactor(1, 4);

			// next up, build the top and splitter pane that actually displays
			// the news group entries returned and any associated details
			{
				// build the group list table
				buildNewsgroupListTableView();

				// build the group info pane sidebar
				buildGroupInfoWidget();
				// Extra height is split 100:1 between the table and the details sidebar, so the
				// sidebar barely grows.
				groupInfoSplitter.setStretchFactor(0, 100);
				groupInfoSplitter.setStretchFactor(1, 1);
				groupInfoSplitter.setOrientation(Qt.Orientation.Vertical);

				// finally, add everything to the given frame and wrap up
				wrapperFrameLayout.addWidget(groupInfoSplitter);
				{
					// Parented to the table so it draws over it, and shown only while the model
					// has no rows. A paint with rows or a dataChanged signal hides it again.
					this.loadingIndicatorWidget.setParent(groupListTableView);
					if (groupListModel.rowCount() == 0) {
						this.loadingIndicatorWidget.show();
					}
				}
			}
		}
	}

	/**
	 * Constructs the table for viewing news groups returned by the user.
	 */
	private void buildNewsgroupListTableView() {
		// set up the default row height in the table view
		groupListTableView.verticalHeader().setDefaultSectionSize(ROW_HEIGHT);

		// now set up the table using its model, etc.
		groupListTableView.setModel(groupListModel);
		// Column 0 is drawn by the subscription delegate and keeps a fixed 75 px width below.
		groupListTableView.setItemDelegateForColumn(0, groupSubscriptionDelegate);
		groupListTableView.setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAsNeeded);
		// Without tracking, the view scrolls only when the scroll bar slider is released, not on
		// every drag step.
		groupListTableView.verticalScrollBar().setTracking(false);

		// other default behavior up top we'd like to hard-code, like which
		// columns should be wide, fixed widths, etc.
		groupListTableView.setColumnWidth(0, 75);
		groupListTableView.setColumnWidth(1, 400);
		groupListTableView.setColumnWidth(2, 75);
		groupListTableView.setColumnWidth(3, 150);
		groupListTableView.verticalHeader().hide();
		// The table starts sorted ascending on column 0.
		groupListTableView.horizontalHeader().setSortIndicator(0, Qt.SortOrder.AscendingOrder);
		groupListTableView.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.Interactive);
		groupListTableView.horizontalHeader().setResizeMode(0, QHeaderView.ResizeMode.Fixed);
		// The last column takes any width left after the fixed and interactive columns.
		groupListTableView.horizontalHeader().setStretchLastSection(true);
		groupListTableView.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		groupListTableView.setSelectionMode(QAbstractItemView.SelectionMode.SingleSelection);
		groupListTableView.setEditTriggers(QAbstractItemView.EditTrigger.NoEditTriggers);
		groupListTableView.setSortingEnabled(true);
		groupListTableView.setMouseTracking(true);
		groupListTableView.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
		groupListTableView.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// Makes the table emit customContextMenuRequested, which connectSignals routes to the
		// context menu handler.
		groupListTableView.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
		// add the table to the splitter
		groupInfoSplitter.addWidget(groupListTableView);
	}

	/**
	 * Constructs the side-bar that appears and presents additional details on
	 * the group selected in the group list table view.
	 */
	private void buildGroupInfoWidget() {
		// general layout info for this tab
		Qt.Alignment alignment = new Qt.Alignment(Qt.AlignmentFlag.AlignTop, Qt.AlignmentFlag.AlignLeft);
		QVBoxLayout layout = new QVBoxLayout();
		// Top-left alignment keeps the title at the top of the tab instead of centered.
		layout.setAlignment(alignment);

		// name title bar (icon and name)
		QHBoxLayout layoutHeaderInfo = new QHBoxLayout();
		layoutHeaderInfo.setSpacing(0);
		layoutHeaderInfo.setMargin(0);
		groupNameIconLabel.setAlignment(alignment);
		groupNameIconLabel.setPixmap(new QPixmap("classpath:icons/icon_groups_wordbubbles_48x48.png", "PNG"));
		layoutHeaderInfo.addWidget(groupNameIconLabel);
		// Keeps 10 px between the group icon and its name.
		layoutHeaderInfo.addSpacing(10);
		layoutHeaderInfo.addWidget(groupNameLabel);
		groupDetailsTitleFrame.setLayout(layoutHeaderInfo);
		groupDetailsTitleFrame.setFrameStyle(QFrame.Shape.NoFrame.value());

		// add the header frame to the tab layout
		layout.addWidget(groupDetailsTitleFrame);

		// build the content pane for this tab
		groupDetailsFrame.setLayout(layout);
		groupDetailsFrame.setFrameStyle(QFrame.Shape.NoFrame.value());

		// build the side-bar widget and add it to the splitter
		groupInfoWidget.addTab(groupDetailsFrame,
				DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "group_details_tab_name"));
		groupInfoSplitter.addWidget(groupInfoWidget);
	}

	public void connectSignals() {
		// connect the table view's selection, double-click and context menu signals
		groupListTableView.selectionModel().selectionChanged.connect(this,
				"groupListTableViewSelectionChanged(QItemSelection, QItemSelection)");
		groupListTableView.doubleClicked.connect(this, "groupListTableViewDoubleClicked(QModelIndex)");
		// Any data change ends the loading state; see hideLoadingIndicator.
		groupListModel.dataChanged.connect(this, "hideLoadingIndicator(QModelIndex, QModelIndex)");
		groupListTableView.customContextMenuRequested.connect(this, "groupListTableViewCustomContextMenuRequested(QPoint)");
		this.textDisplaySizeChanged.connect(this, "changeFontSize(int)");
	}

	/**
	 * Must mirror connectSignals with identical signature strings, or the disconnect does not
	 * match.
	 */
	public void disconnectSignals() {
		groupListTableView.selectionModel().selectionChanged.disconnect(this,
				"groupListTableViewSelectionChanged(QItemSelection, QItemSelection)");
		groupListTableView.doubleClicked.disconnect(this, "groupListTableViewDoubleClicked(QModelIndex)");
		groupListModel.dataChanged.disconnect(this, "hideLoadingIndicator(QModelIndex, QModelIndex)");
		groupListTableView.customContextMenuRequested.disconnect(this,
				"groupListTableViewCustomContextMenuRequested(QPoint)");
		this.textDisplaySizeChanged.disconnect(this, "changeFontSize(int)");
	}

	private void groupListTableViewSelectionChanged(QItemSelection selected, QItemSelection deselected) {
		// Same one-row test as the open methods, so the open actions are enabled only while
		// exactly one row is selected.
		if ((float) groupListTableView.selectionModel().selectedIndexes().size()
				/ (float) groupListTableView.horizontalHeader().count() == 1.00f) {
			this.openActions.setEnabled(true);
			this.openGroupInNewTabAction.setEnabled(true);
			this.openGroupInNewWindowAction.setEnabled(true);
		} else {
			this.openActions.setEnabled(false);
			this.openGroupInNewTabAction.setEnabled(false);
			this.openGroupInNewWindowAction.setEnabled(false);
		}
	}

	/**
	 * Opens the clicked row's group regardless of how many rows are selected.
	 */
	private void groupListTableViewDoubleClicked(QModelIndex index) {
		OpenNewsgroupAction action = new OpenNewsgroupAction(BrowserMainWindow.getActiveMainWindow(),
				groupListModel.getNewsgroup(index.row()).getName());
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	private void groupListTableViewCustomContextMenuRequested(QPoint point) {
		List<QModelIndex> indexes = groupListTableView.selectionModel().selectedRows();
		groupListTableView.horizontalHeader().height();

		if (indexes != null) {
			// The menu is reused, so entries from the previous request are cleared first.
			contextMenu.clear();
			if (indexes.size() == 1) {
				Newsgroup newsgroup = groupListModel.getNewsgroup(indexes.get(0).row());
				DelegatingAction action = null;

				// A group with no subscription gets a subscribe item; a subscribed one gets
				// unsubscribe.
				if (CoreServicesProviderImpl.get().getNewsgroupService().findSubscription(newsgroup.getName()) == null) {
					action = WidgetUtils.createMenuItem(this, new SubscribeAction(newsgroup.getName()));
				} else {
					action = WidgetUtils.createMenuItem(this, new UnsubscribeAction(newsgroup.getName()));
				}
				contextMenu.addAction(action);

				OpenNewsgroupAction openAction = new OpenNewsgroupAction(BrowserMainWindow.getActiveMainWindow(),
						newsgroup.getName());
				contextMenu.addAction(WidgetUtils.createMenuItem(this, openAction));
			} else {
				// With no selected rows all three lists stay empty, and the menu is shown without
				// entries.
				List<String> names = new ArrayList<String>();
				List<String> subs = new ArrayList<String>();
				List<String> unsubs = new ArrayList<String>();

				for (QModelIndex index : indexes) {
					Newsgroup newsgroup = groupListModel.getNewsgroup(index.row());
					names.add(newsgroup.getName());
					if (CoreServicesProviderImpl.get().getNewsgroupService().findSubscription(newsgroup.getName()) == null) {
						// unsubs holds groups with no subscription and feeds the subscribe action;
						// subs feeds the unsubscribe action.
						unsubs.add(newsgroup.getName());
					} else {
						subs.add(newsgroup.getName());
					}
				}

				// handle the action to open the selected groups
				if (!names.isEmpty()) {
					OpenNewsgroupMultiAction action = new OpenNewsgroupMultiAction(
							BrowserMainWindow.getActiveMainWindow(), names);
					contextMenu.addAction(WidgetUtils.createMenuItem(this, action));
				}

				// handle the action to subscribe to the selected groups
				if (!unsubs.isEmpty()) {
					SubscribeMultiAction action = new SubscribeMultiAction(unsubs);
					contextMenu.addAction(WidgetUtils.createMenuItem(this, action));
				}

				// handle the action to unsubscribe from the selected groups
				if (!subs.isEmpty()) {
					UnsubscribeMultiAction action = new UnsubscribeMultiAction(subs);
					contextMenu.addAction(WidgetUtils.createMenuItem(this, action));
				}
			}
			// finally, display the popup menu
			WidgetUtils.popupContextMenu(this.contextMenu, groupListTableView, point);
		}
	}

	/**
	 * Filters the currently loaded newsgroup table using the provided filter
	 * instance.
	 * 
	 * @param filter
	 *            object to use to filter the table.
	 */
	public void setNewsgroupFilter(KeyWordFilter filter) {
		this.groupListModel.filter(filter);
	}

	/**
	 * Responds to any resizing events created by Qt for this component and adjusts the widget
	 * accordingly.
	 * @param event object defining the event
	 */
	@Override
	protected void resizeEvent(QResizeEvent event) {
		// Keeps the header no wider than this panel.
		groupListTableView.horizontalHeader().setMaximumWidth(this.size().width());
		super.resizeEvent(event);
	}

	/**
	 * Replaces the model holding the newsgroup list.
	 * @param groupListModel the new model
	 */
	public void setGroupListModel(NewsgroupListModel groupListModel) {
		// Only this field changes; the table view keeps the model given to it in
		// buildNewsgroupListTableView.
		this.groupListModel = groupListModel;
	}

	/**
	 * Hides the loading indicator for the component once an update is sent.
	 * @param topLeft the top left <code>QModelIndex</code> of the data that changed.
	 * @param bottomRight the bottom right <code>QModelIndex</code> of the data that changed.
	 */
	void hideLoadingIndicator(QModelIndex topLeft, QModelIndex bottomRight) {
		loadingIndicatorWidget.hide();
		// An empty model after an update shows a no-results message over the table.
		if (groupListModel.rowCount() <= 0) {
			if (noResultsIndicator == null) {
				noResultsIndicator = new MessageIndicatorWidget(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "NoResults"));
				noResultsIndicator.setParent(groupListTableView);
			}
			noResultsIndicator.show();
		} else if (noResultsIndicator != null) {
			noResultsIndicator.hide();
		}
	}

	public NewsgroupListModel getModel() {
		return this.groupListModel;
	}

	@Override
	public void togglePreviewPanel() {
	}

	/**
	 * This is used to toggle the layout of the group information splitter
	 * between vertical and horizontal, restoring the sizes last used for the
	 * new orientation.
	 * 
	 * @param checked
	 *            ignored.
	 */
	@Override
	public void toggleOrientation(Boolean checked) {
		if (groupInfoSplitter != null) {
			if (groupInfoSplitter.orientation() == Qt.Orientation.Horizontal) {
				// Sizes are saved for the orientation being left and restored for the one entered.
				// On the first switch nothing is saved, so the splitter keeps its own sizes.
				lastSplitterHorizontalSizes = groupInfoSplitter.sizes();
				groupInfoSplitter.setOrientation(Qt.Orientation.Vertical);
				if (lastSplitterVerticalSizes != null) {
					groupInfoSplitter.setSizes(lastSplitterVerticalSizes);
				}
			} else {
				lastSplitterVerticalSizes = groupInfoSplitter.sizes();
				groupInfoSplitter.setOrientation(Qt.Orientation.Horizontal);
				if (lastSplitterHorizontalSizes != null) {
					groupInfoSplitter.setSizes(lastSplitterHorizontalSizes);
				}
			}
		}
	}

	/**
	 * Called by Qt when this widget is shown. On the first show the preferred
	 * font size is applied.
	 * 
	 * @param event
	 *            object defining the event the window is processing.
	 */
	@Override
	protected void showEvent(QShowEvent event) {
		// The preferred font delta is applied once, on the first show; later changes arrive
		// through textDisplaySizeChanged.
		if (!initializedFonts) {
			this.changeFontSize(Browser.getInstance().getPreferredFontDelta());
			initializedFonts = true;
		}
		super.showEvent(event);
	}

	/*
	 * (non-Javadoc)
	 * @see com.valtanix.browser.desktop.util.FontChangeSizeReceiver#changeFontSize(int)
	 */
	public void changeFontSize(int sizeDelta) {
		log.debug("Changing font size change by : " + sizeDelta);
		// Only the table's font is adjusted.
		FontAdjuster.changeFont(this.groupListTableView, sizeDelta);
	}
}
