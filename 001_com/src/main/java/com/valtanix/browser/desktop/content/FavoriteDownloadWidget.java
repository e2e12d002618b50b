/*
 * Builds the sidebar's two tabs: a tree of subscribed newsgroups with a name filter, and a list of
 * downloads bound to the shared download model, with a pulldown of bulk actions. Qt signals send
 * link clicks, filter edits, item activation and context-menu requests to slots in this class.
 * EventBus subscriptions, registered in the constructor and removed in disposed, rebuild the tree
 * when subscriptions change or a newsgroup list update job completes. Tree rebuilds are posted to
 * the GUI thread, while the bulk download operations run on the core scheduled executor, off the
 * GUI thread.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.download.OpenDownloadPanelAction;
import com.valtanix.browser.desktop.newsgroup.NewsgroupSubscribeEvent;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupAction;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupListAction;
import com.valtanix.browser.desktop.platform.MacOSXPlatform;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.StringFormatter;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.NewsgroupListUpdateJob;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QTreeWidget;
import com.trolltech.qt.gui.QTreeWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class FavoriteDownloadWidget extends QTabWidget {
	private static final Logger log = Logger.getLogger(FavoriteDownloadWidget.class);

	/**
	 * The argument fills both %1$s slots, so the localized label text is both the href and the
	 * visible link text. The slots connected to linkActivated take no argument, so the href itself
	 * is not used.
	 */
	private final static String LINKBODY = "<html><style>a {color: #1B7187;}</style><body><a href=\"%1$s\">%1$s</a></body></html>";

	private QTreeWidget bookmarkTree;
	private FavoriteDownloadListView downloadsList;

	private QSize lastSize;
	private QLabel bookmarkManagerLink;
	private QLineEdit bookmarkFilter;
	private QLabel downloadManagerLink;
	private QPushButton downloadActionsButton;
	private QFrame bookmarkFrame;
	private QFrame downloadFrame;

	/**
	 * Each subscription item stores its raw newsgroup name under this data role. Unsubscribe and
	 * activation read the name back from this role and skip any item that lacks it, such as the
	 * favorites branch header.
	 */
	private static final int NEWSGROUP_NAME_ROLE = 32;
	private SidebarDownloadItemDelegate sidebarDownloadItemDelegate;

	@SuppressWarnings("unused")
	private static QProgressBar progressBar = new QProgressBar();

	private String filterName;
	private QAction pauseAction;
	private QAction resumeAction;
	private QAction clearAction;
	private QAction openNzbAction;
	
	private QAction openDownloadFolderAction;

	private QLayout bookmarkLayout;
	private QLayout downloadLayout;
	private QAction unsubscribeAction;
	/**
	 * This is a static field, so every instance of the widget reports the same width from
	 * sizeHint. It starts at 250.
	 */
	private static int globalLastWidth = 250;

	public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);

	public FavoriteDownloadWidget(QWidget parent) {
		super(parent);
		buildLayoutAndComponents();
		// Registers the @EventSubscriber methods with the event bus. This happens after the
		// components are built, because the handlers call rebuildTree, which uses bookmarkTree.
		AnnotationProcessor.process(this);
		// This must run after buildLayoutAndComponents, because changeFontSize reads the fonts of
		// both link labels.
		changeFontSize(Browser.getInstance().getPreferredFontDelta());
		
	}

	private void buildLayoutAndComponents() {
		setObjectName("favoriteDownloadWidget");
		setStyleSheet(STYLESHEET);

		setAttribute(Qt.WidgetAttribute.WA_MacShowFocusRect, false);
		
		bookmarkFrame = buildBookmarkFrame();
		downloadFrame = buildDownloadFrame();
		addTab(bookmarkFrame, DisplayMessageService.getString(
				DisplayMessageService.Bundle.CONTENT,
				"bookmarksTabName"));

		addTab(downloadFrame, DisplayMessageService.getString(
				DisplayMessageService.Bundle.CONTENT,
				"downloadsFavoriteTabName"));
	}

	private QFrame buildBookmarkFrame() {
		QFrame frame = new QFrame();
		frame.setObjectName("sidebarBookmarkFrame");
		frame.setStyleSheet(STYLESHEET);
		frame.setAttribute(Qt.WidgetAttribute.WA_MacShowFocusRect, false);
		frame.setFrameShape(QFrame.Shape.NoFrame);


		// Add spacing if on mac
		if (PlatformProvider.getPlatform() instanceof MacOSXPlatform)
			frame.setContentsMargins(5, 0, 0, 0);
		else
			frame.setContentsMargins(0, 0, 0, 0);

		bookmarkLayout = new QVBoxLayout();
		bookmarkLayout.setContentsMargins(0, 0, 0, 0);
		frame.setLayout(bookmarkLayout);
		
		
		bookmarkTree = new QTreeWidget(frame);
		bookmarkTree.setObjectName("sidebarBookmarkTree");
		
		bookmarkManagerLink = new QLabel(String.format(FavoriteDownloadWidget.LINKBODY,
				DisplayMessageService.getString(
						DisplayMessageService.Bundle.CONTENT,
						"bookmarkManagerLink")), frame);
		bookmarkManagerLink.setObjectName("bookmarkManagerLink");
		bookmarkManagerLink.linkActivated.connect(this, "openBookmarkManager()");
		bookmarkManagerLink.setStyleSheet(STYLESHEET);
		
		bookmarkFilter = new QLineEdit(frame);
		bookmarkFilter.setObjectName("sidebarBookmarkFilter");
		
		bookmarkFilter.setPlaceholderText(DisplayMessageService.getString(
				DisplayMessageService.Bundle.GLOBAL,
				"search"));

		bookmarkFilter
				.textChanged
				.connect(this, "filterTextChanged(String)");

		bookmarkTree.setHeaderHidden(true);
		bookmarkTree.setSortingEnabled(false);
		bookmarkTree.setUniformRowHeights(true);
		bookmarkTree.setTextElideMode(Qt.TextElideMode.ElideLeft);
		bookmarkTree.setFrameShape(QFrame.Shape.NoFrame);
		// With ActionsContextMenu, the actions added to the tree (here only unsubscribeAction)
		// form its right-click menu.
		bookmarkTree.setContextMenuPolicy(Qt.ContextMenuPolicy.ActionsContextMenu);
		bookmarkTree.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectItems);

		QPalette palette = bookmarkTree.palette();
		palette.setColor(QPalette.ColorRole.Highlight, new QColor("#35778C"));
		bookmarkTree.setPalette(palette);
		
		// Create "unsubscribe" action
		unsubscribeAction = new QAction(DisplayMessageService.getString(
				DisplayMessageService.Bundle.GLOBAL,
				"unsubscribe"), this);
		unsubscribeAction.triggered.connect(this, "unsubscribe()");
		
		bookmarkTree.addAction(unsubscribeAction);
		
		// The rebuild is posted to the GUI thread, so the tree is empty until the event loop runs
		// the task, after this method has returned.
		rebuildTree();
		
		// itemActivated hands the item and the column, but favoriteItemSelected always reads
		// column 0.
		bookmarkTree.itemActivated.connect(this,
				"favoriteItemSelected(QTreeWidgetItem, Integer)");

		bookmarkLayout.addWidget(bookmarkManagerLink);
		bookmarkLayout.addWidget(bookmarkFilter);
		bookmarkLayout.addWidget(bookmarkTree);

		return frame;

	}
	
	/**
	 * Every selected item that carries a newsgroup name is unsubscribed; the branch header has no
	 * name and is skipped. The tree is then rebuilt from the service's current subscriptions.
	 */
	private void unsubscribe() {
		for (QTreeWidgetItem item : bookmarkTree.selectedItems())
			if (item.data(0, NEWSGROUP_NAME_ROLE) != null)
				CoreServicesProviderImpl.get().getNewsgroupService().unsubscribe(new Subscription((String)item.data(0, NEWSGROUP_NAME_ROLE)));
		
		rebuildTree();
	}

	private QFrame buildDownloadFrame() {
		QFrame frame = new QFrame();
		frame.setStyleSheet(STYLESHEET);
		frame.setObjectName("sidebarDownloadFrame");
		frame.setFrameShape(QFrame.Shape.NoFrame);
		
		// Add spacing if on mac
		if (PlatformProvider.getPlatform() instanceof MacOSXPlatform)
			frame.setContentsMargins(5, 0, 0, 0);
		else
			frame.setContentsMargins(0, 0, 0, 0);
		
		downloadLayout = new QVBoxLayout();
		downloadLayout.setContentsMargins(0, 0, 0, 0);
		frame.setLayout(downloadLayout);

		downloadManagerLink = new QLabel(String.format(FavoriteDownloadWidget.LINKBODY,
				DisplayMessageService.getString(
						DisplayMessageService.Bundle.CONTENT,
						"downloadManagerLink")), frame);
		downloadManagerLink.linkActivated
				.connect(this, "openDownloadManager()");
		downloadManagerLink.setObjectName("downloadManagerLink");
		
		
		downloadActionsButton = new QPushButton(DisplayMessageService
				.getString(DisplayMessageService.Bundle.CONTENT,
						"optionsDownloadPulldown"),frame);
		
		downloadActionsButton.setObjectName("favoriteDownloadOptionsButton");
		
		// A fixed horizontal policy keeps the options button at its own width instead of
		// stretching it across the frame.
		downloadActionsButton.setSizePolicy(QSizePolicy.Policy.Fixed, QSizePolicy.Policy.Preferred);
		
		QMenu pulldownMenu = new QMenu(downloadActionsButton);

		pauseAction = pulldownMenu
				.addAction(DisplayMessageService
						.getString(DisplayMessageService.Bundle.CONTENT,
								"pauseAllDownloadPulldown"));
		resumeAction = pulldownMenu
				.addAction(DisplayMessageService
						.getString(DisplayMessageService.Bundle.CONTENT,
								"resumeAllDownloadPulldown"));
		clearAction = pulldownMenu
				.addAction(DisplayMessageService
						.getString(DisplayMessageService.Bundle.CONTENT,
								"clearAllDownloadPulldown"));

		openNzbAction = pulldownMenu
				.addAction(DisplayMessageService
						.getString(DisplayMessageService.Bundle.CONTENT,
								"openNzbDownloadPulldown"));

		openDownloadFolderAction = pulldownMenu
				.addAction(DisplayMessageService
						.getString(DisplayMessageService.Bundle.CONTENT,
								"openDownloadsFolderDownloadPulldown"));

		// The Boolean checked state that triggered passes to each slot is ignored by all of them.
		pauseAction
				.triggered.connect(this, "pauseAllActivated(Boolean)");
		resumeAction
				 .triggered.connect(this, "resumeAllActivated(Boolean)");
		clearAction
				.triggered.connect(this, "clearAllActivated(Boolean)");

		openNzbAction
				.triggered.connect(this, "openNzbActivated(Boolean)");

		openDownloadFolderAction
				.triggered.connect(this, "openDownloadFolderActivated(Boolean)");

		downloadActionsButton.setMenu(pulldownMenu);
		
		downloadsList = new FavoriteDownloadListView(frame);
		downloadsList.setObjectName("favoriteDownloadsList");
		downloadsList.setAttribute(Qt.WidgetAttribute.WA_MacShowFocusRect,
				false);
		// The list shows the same model that pause, resume and the context menu work on, so it
		// reflects their changes.
		downloadsList.setModel(Browser.getInstance().getDownloadModel());

		downloadsList.setViewMode(QListView.ViewMode.ListMode);
		downloadsList.setAlternatingRowColors(true);
		downloadsList.setUniformItemSizes(false);
		downloadsList.setFocusPolicy(Qt.FocusPolicy.ClickFocus);
		downloadsList
				.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
		
		downloadsList.setTextElideMode(Qt.TextElideMode.ElideLeft);
		downloadsList.setAcceptDrops(false);
		downloadsList
				.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
		downloadsList
				.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		
		downloadsList.setStyleSheet(STYLESHEET);
		
		QPalette palette = downloadsList.palette();
		palette.setColor(QPalette.ColorRole.Highlight, new QColor("#5BA2B7"));
		downloadsList.setPalette(palette);
		
		sidebarDownloadItemDelegate = new SidebarDownloadItemDelegate(
				downloadsList);
		downloadsList.setItemDelegate(sidebarDownloadItemDelegate);

		downloadsList.customContextMenuRequested.connect(this,
				"buildContextMenuAtPoint(QPoint)");

		downloadLayout
				.addWidget(downloadManagerLink);
		downloadLayout.addWidget(downloadActionsButton);
		downloadLayout.addWidget(downloadsList);

		return frame;

	}

	/**
	 * Build the type specific context menu for the download model
	 * 
	 * @param pt
	 *            point
	 */

	private void buildContextMenuAtPoint(QPoint pt) {
		// The model fills this menu according to the selected rows. If the list has no selection
		// model, the menu is never shown.
		QMenu contextMenu = new QMenu();
		if (downloadsList.selectionModel() != null) {
			Browser.getInstance().getDownloadModel()
					.buildContextMenu(
							contextMenu,
							downloadsList.selectionModel()
									.selectedRows());
			WidgetUtils.popupContextMenu(contextMenu, downloadsList, pt);
		}
	}
	
	public void pauseAllActivated(Boolean state) 
	{
		// The loop over all jobs runs on the scheduled executor rather than on the GUI thread.
		CoreServicesProviderImpl.get().getScheduledExecutor()
		.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				for (IndexedFileDownloadJob ajob : Browser.getInstance()
								.getDownloadModel().getJobsList()) 
				{
					// Jobs that are already paused are skipped, so pause is called only on jobs in
					// any other state.
					if (ajob.getState() != JobState.PAUSED)
						ajob.pause();
				}
			}
		});
		
	}
	public void resumeAllActivated(Boolean state) 
	{

			CoreServicesProviderImpl.get().getScheduledExecutor()
			.execute(new Runnable() 
			{
				@Override
				public void run() 
				{
					for (IndexedFileDownloadJob ajob : Browser.getInstance()
									.getDownloadModel().getJobsList()) 
					{
						// Only paused jobs are unpaused; jobs in any other state are left alone.
						if (ajob.getState() == JobState.PAUSED)
							ajob.unpause();
					}
				}
			});
			
	}

	public void clearAllActivated(Boolean state) 
	{

		CoreServicesProviderImpl.get().getScheduledExecutor()
		.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Only the completed-job service is touched here. The list updates through its
				// model, not through this widget.
				WorkEngineController.getCompletedJobService()
				.removeAllCompletedJobs();
			}
		});
	}

	public void openNzbActivated(Boolean actionState) 
	{
		// The NZB action is routed through the shared action processor, bound to the main window
		// that contains this widget.
		ParseNzbAndDownloadContentAction action = new ParseNzbAndDownloadContentAction(
				BrowserMainWindow.getMainWindowOf(this));
		Browser.getInstance().getActionProcessor().processAction(action);
	}
	public void openDownloadFolderActivated(Boolean currentState) 
	{
		
		CoreServicesProviderImpl.get().getScheduledExecutor()
		.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The directory is resolved from the primary user configuration's download
				// directory and revealed by the platform layer, both on the executor thread.
				String downloadDirectory = CoreServicesProviderImpl
						.get().getUserConfigurationService()
						.getPrimary().getDownloadDir()
						.buildDirectoryPathForSubjectAndNewsgroup(null, null);

				// Reveal the download folder on the platform
				PlatformProvider.getPlatform().selectFileOrFolder(
						downloadDirectory);
			}
		});
	}
	
	public void openDownloadManager() {
		OpenDownloadPanelAction action = new OpenDownloadPanelAction(
				BrowserMainWindow.getMainWindowOf(this));
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Adds one item for each subscription that has a non-null name and matches filterName. When
	 * parent is null the items go to the top level of the tree (filtered view); otherwise they
	 * become children of the given branch.
	 */
	private void populateGroupItem(QTreeWidgetItem parent, QTreeWidget parentTree) {
		Iterator<Subscription> subscriptions = CoreServicesProviderImpl.get().getNewsgroupService()
				.findAllSubscriptions().iterator();

		while (subscriptions.hasNext()) {
			Subscription subscription = subscriptions.next();

			// Skip invalid newsgroup names
			if (subscription.getNewsgroupName() == null) {
				continue;
			}

			// Only add names containing the filter (if set)
			if (StringUtils.isBlank(filterName)
					|| StringUtils.containsIgnoreCase(subscription
							.getNewsgroupName(), filterName)) {
				// The visible text is the formatted display name, while the raw name goes into
				// NEWSGROUP_NAME_ROLE and into the tooltip.
				QTreeWidgetItem child = new QTreeWidgetItem(Collections.singletonList(StringFormatter
						.formatNewsgroupForDisplay(subscription.getNewsgroupName(), 0, null)));
				child.setData(0, NEWSGROUP_NAME_ROLE,
						subscription.getNewsgroupName());
				// Show the full group name as tool tip
				child.setData(0,  Qt.ItemDataRole.ToolTipRole, subscription.getNewsgroupName());
				if (parent == null) {
					parentTree.addTopLevelItem(child);
				} else {
					parent.addChild(child);
				}
			}
		}
	}

	/**
	 * This action is executed directly rather than passed to the action processor, unlike the
	 * other link handlers.
	 */
	public void openBookmarkManager() {
		new OpenNewsgroupListAction(
				BrowserMainWindow.getMainWindowOf(this)).execute();
	}

	/**
	 * Disconnects the signal connections made by name in the build methods, then removes the event
	 * bus registration before the superclass disposal runs.
	 */
	@Override
	protected void disposed() {

		bookmarkTree.itemActivated.disconnect(this,
				"favoriteItemSelected(QTreeWidgetItem, Integer)");

		bookmarkManagerLink.linkActivated.disconnect(this,
				"openBookmarkManager()");
		bookmarkFilter
				.textChanged.disconnect(this, "filterTextChanged(String)");

		downloadManagerLink.linkActivated.disconnect(this,
				"openDownloadManager()");

		downloadsList.customContextMenuRequested.disconnect(this,
				"buildContextMenuAtPoint(QPoint)");

		AnnotationProcessor.unprocess(this);
		super.disposed();
	}

	/**
	 * Items without a stored newsgroup name, such as the favorites branch, are ignored.
	 */
	public void favoriteItemSelected(QTreeWidgetItem item, Integer col) {
		if (item.data(0, NEWSGROUP_NAME_ROLE) == null)
			return;
		// The group opens in the currently active main window, not necessarily the window that
		// holds this sidebar.
		OpenNewsgroupAction action = new OpenNewsgroupAction(
				BrowserMainWindow.getActiveMainWindow(), (String) item.data(0, NEWSGROUP_NAME_ROLE));
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Toggles visibility through the enabled state. Hiding saves the current size and pins the
	 * width to 0; showing pins the widget back to the saved size. The first call hides the widget,
	 * since it starts out enabled.
	 */
	public void showHide() {
		if (isEnabled()) {
			setDisabled(true);
			lastSize = size();
			setFixedWidth(0);
		} else {
			setDisabled(false);
			setFixedSize(lastSize);
		}
	}

	/**
	 * A non-blank filter replaces the tree at once with matching groups at the top level, without
	 * the favorites branch. A blank filter goes through rebuildTree, which restores the branch on
	 * the GUI thread.
	 */
	public void filterTextChanged(String name) {
		log.debug("filterTextChanged:" + name);
		this.filterName = name;

		if (StringUtils.isBlank(this.filterName)) {
			rebuildTree();
		} else {
			// populate newsgroups that contain the filtered text
			bookmarkTree.clear();
			populateGroupItem(null, bookmarkTree);
		}
	}

	/**
	 * Clears the tree, adds the localized favorites branch, fills it through populateGroupItem and
	 * expands it. The current filterName still applies, so a rebuild triggered by an event while a
	 * filter is set nests only the matches under the branch.
	 */
	private void rebuildTree() {
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			@Override
			public void run() {
				bookmarkTree.clear();
				
				QTreeWidgetItem favorite = new QTreeWidgetItem(Collections.singletonList(DisplayMessageService
						.getString(DisplayMessageService.Bundle.CONTENT,
								"favoritesBranchName")));
				bookmarkTree.addTopLevelItem(favorite);
				populateGroupItem(favorite, bookmarkTree);
				
				bookmarkTree.expandAll();
			}
		});
	}

	@EventSubscriber(eventClass = NewsgroupSubscribeEvent.class)
	public void onNewsgroupSubscribeEvent(NewsgroupSubscribeEvent event) {
		rebuildTree();
	}

	/**
	 * Completions of other job types, such as downloads, do not touch the tree.
	 */
	@EventSubscriber(eventClass = JobCompletedEvent.class)
	public void onJobCompletedEvent(JobCompletedEvent event) {
		// Only update if the newsgroup's been updated
		if (!(event.getJob() instanceof NewsgroupListUpdateJob)) {
			return;
		}

		rebuildTree();
	}

	@EventSubscriber(eventClass = FontChangeSizeEvent.class)
	public void onChangeFontSizeEvent(FontChangeSizeEvent event) {
		changeFontSize(event.getSize());
	}

	/**
	 * The bookmark link is first given the download link's point size, so that both links start
	 * from the same size before FontAdjuster applies the delta to each listed widget.
	 */
	private void changeFontSize(int delta) 
	{
		
		if (bookmarkManagerLink.font().pointSize() != 
				downloadManagerLink.font().pointSize())
		{

			QFont font = bookmarkManagerLink.font();
	
			font.setPointSize(downloadManagerLink.font().pointSize());
			bookmarkManagerLink.setFont(font);

		}
		
		// The event's size is passed here as a delta whether or not the event is marked relative.
		FontAdjuster.changeFont(delta, this, bookmarkTree, bookmarkManagerLink,
				downloadManagerLink, downloadsList, downloadActionsButton,
				bookmarkFilter);
	}

	/**
	 * Keeps the base hint's height but replaces its width with globalLastWidth. If the base
	 * returns null, the hint becomes 250 by -1 while the width is still at its initial value.
	 */
	@Override
	public QSize sizeHint() {
		QSize hint = super.sizeHint();
		if (hint == null) {
			// Use saved width
			hint = new QSize(globalLastWidth, -1);
		} else {
			hint.setWidth(globalLastWidth);
		}

		return hint;
	}
}
