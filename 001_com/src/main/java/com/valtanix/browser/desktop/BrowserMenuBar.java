/*
 * Builds the main window's menu bar with File, View, Tools and Help menus, whose entries are
 * QActions wired by slot-name strings to private handlers in this class. The constructor stores
 * the window and makes two long-lived actions, then buildUI creates every action field before any
 * menu adds them, since the menus insert those fields by reference. Most handlers wrap the request
 * in an action object and pass it to the Browser action processor. Others open the configuration
 * window at one section, ask the work engine for a job, or change the stored font delta. The View
 * menu is rebuilt each time it is about to show, using the current tab of the active main window,
 * and the font entries are enabled or disabled from the stored delta.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.desktop.alert.OpenAlertsTabAction;
import com.valtanix.browser.desktop.configuration.ChangeCredentialsAction;
import com.valtanix.browser.desktop.configuration.SectionIdentifier;
import com.valtanix.browser.desktop.content.ClearCacheAction;
import com.valtanix.browser.desktop.content.ClearCacheForNewsgroupMenuAction;
import com.valtanix.browser.desktop.content.FontChangeSizeEvent;
import com.valtanix.browser.desktop.content.ParseNzbAndDownloadContentAction;
import com.valtanix.browser.desktop.content.StartPlayPenAction;
import com.valtanix.browser.desktop.content.StartWorkEngineConsoleAction;
import com.valtanix.browser.desktop.download.OpenDownloadPanelAction;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupListAction;
import com.valtanix.browser.desktop.platform.MacOSXPlatform;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.posting.MessageEditorWidget;
import com.valtanix.browser.desktop.tabs.AddNewTabAction;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.tabs.CloseCurrentTabAction;
import com.valtanix.browser.desktop.tabs.DuplicateCurrentTabAction;
import com.valtanix.browser.desktop.task.BrowseDownloadFolderAction;
import com.valtanix.browser.desktop.uiaction.AddActiveNewsgroupToFavoritesAction;
import com.valtanix.browser.desktop.uiaction.OpenAboutBrowserMessageAction;
import com.valtanix.browser.desktop.uiaction.OpenGettingStartedAction;
import com.valtanix.browser.desktop.uiaction.TogglePreviewOrientationAction;
import com.valtanix.browser.desktop.uiaction.TogglePreviewPanelAction;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService.StyleSheetBundle;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.job.JobType;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.Qt.Orientation;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QMessageBox.StandardButton;
import com.trolltech.qt.gui.QMessageBox.StandardButtons;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The application menu bar for the main window of the desktop application.
 */
public class BrowserMenuBar extends DisplayComponent {

	/**
	 * The style sheet for this UI element.
	 */
	private static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetBundle.GLOBAL);

	/**
	 * Log4j logger class for this class.
	 */
	private static final Logger log = Logger.getLogger(BrowserMenuBar.class);

	/**
	 * Each menu field is assigned by its own createXMenu method during buildUI, after
	 * createMenuActions has filled the action fields below.
	 */
	private QMenu fileMenu;
	private QMenu toolsMenu;
	private QMenu viewMenu;
	private QMenu helpMenu;
	private QAction exitAct;
	private QAction aboutAct;
	private QAction addTabAct;
	private QAction openNZBFileAct;
	private QAction addDownloadsTabAct;
	private QAction manageServersAct;
	/**
	 * Stays null except on the Mac OS X platform, where createMenuActions makes a second
	 * server-management action; createToolsMenu checks for null before adding it.
	 */
	private QAction macManageServersAct;
	private QAction manageDownloadsAct;
	private QAction manageIdentitiesAct;
	private QAction manageBlockListAct;
	private QAction openNewEventLogTabAct;
	private QAction createNewNewsgroupMessageAct;
	private QAction changeCredentialsAct;
	private QAction clearInactiveDownloadsAct;
	private QAction vertOrientationAct;
	private QAction horOrientationAct;
	private QAction hidePreviewAction;
	private QAction displayPreviewAction;
	private QAction closeCurrentTabAct;
	private QAction duplicateTabAct;   
	private QAction newsgroupListUpdateAct;   
	private QAction chooseLocaleAct;   
	private QAction increaseFontSizeAct;
	private QAction decreaseFontSizeAct;
	private QAction resetFontSizeAct;
	private QAction clearCacheAct;
	private QAction clearCacheNewsgroupAct;
	private QAction clearSearchHistoryAct; 
	private QAction addFavoriteNewsgroupAct;
	private QAction openWorkEngineConsoleAct;
	private QAction openPlayPenAct;
	private QAction gettingStartedAct;
	/**
	 * Created in the constructor before buildUI, because createViewMenu sets its shortcut and
	 * createViewMenuActions adds it to the menu.
	 */
	private final QAction openNewsgroupListAction;
	private final BrowseDownloadFolderAction browseDownloadFolderAction;
	/**
	 * Window whose menu bar receives the menus and which is handed to most submitted actions. The
	 * View menu's state is read from BrowserMainWindow.getActiveMainWindow() instead, which may be
	 * a different window.
	 */
	private final BrowserMainWindow mainWindow;

	/**
	 * Constructs a new UI element.
	 * 
	 * @param mainWindow the main window of the application
	 */
	public BrowserMenuBar(final BrowserMainWindow mainWindow) {
		this.mainWindow = mainWindow;
		log.debug("Creating menu items");
		// Must be assigned before buildUI runs, or createViewMenu would set a shortcut on a null
		// action.
		this.openNewsgroupListAction = WidgetUtils.createMenuItem(this, new OpenNewsgroupListAction(mainWindow));
		this.browseDownloadFolderAction = new BrowseDownloadFolderAction();
		buildUI();
	}

	/**
	 * Builds the UI for this element.
	 */
	public void buildUI() {
		setObjectName("browserMenuBar");
		setStyleSheet(STYLESHEET);
		log.debug("creating menu actions");
		// Creating actions first is required: each createXMenu method adds the action fields
		// directly, and any field not yet assigned would still be null.
		createMenuActions();
		log.debug("creating menus");
		createMenus();
	}

	/**
	 * Populates all of the menus in the menubar.
	 */
	private void createMenus() {
		// Each addMenu call appends to the window's menu bar, so this call order is the
		// left-to-right order of the menus.
		createFileMenu();
		createViewMenu();
		createToolsMenu();
		createHelpMenu();
	}

	/**
	 * Fills the File menu with new tab, open NZB file, browse download folder and exit, grouped by
	 * separators.
	 */
	private void createFileMenu() {
		String menuName = DisplayMessageService.getString(Bundle.MENU_BAR, "FileMenuName");
		fileMenu = mainWindow.menuBar().addMenu(menuName);
		fileMenu.addAction(addTabAct);
		fileMenu.addSeparator();
		fileMenu.addAction(this.openNZBFileAct);
		// The browse-folder action is not a QAction itself, so WidgetUtils wraps it in a menu item
		// owned by this component.
		fileMenu.addAction(WidgetUtils.createMenuItem(this, this.browseDownloadFolderAction));
		fileMenu.addSeparator();
		fileMenu.addAction(exitAct);
	}

	/**
	 * Creates the view menu.
	 */
	private void createViewMenu() {
		String menuName = DisplayMessageService.getString(Bundle.MENU_BAR, "ViewMenuName");
		viewMenu = mainWindow.menuBar().addMenu(menuName);
		// Rebuilds the entries every time the menu opens, so the preview, orientation and
		// duplicate items always match the tab that is current at that moment.
		viewMenu.aboutToShow.connect(this, "updateViewText()");
		openNewsgroupListAction.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "AddGroupListTabActShortcut"));
		createViewMenuActions();
		// Passes a change of zero so that no step is requested. The call sets the enabled state of
		// the three font actions from the stored delta; for example, a stored delta of 5 leaves
		// increase disabled.
		performFontSizeChange(0);
	}

	/**
	 * Re-creates the actions in the view menu.
	 */
	private void createViewMenuActions() {
		// Removes the previous entries first, because this runs on every aboutToShow; without it
		// each opening would append another copy of every item.
		viewMenu.clear();
		viewMenu.addAction(openNewsgroupListAction);
		viewMenu.addAction(addDownloadsTabAct);
		viewMenu.addAction(openNewEventLogTabAct);
		viewMenu.addSeparator();
		// The result is the hide action, the display action, or null when the current tab's body
		// has no preview panel; with null, the preview group and its separator are left out.
		final QAction togglePreviewAction = getTogglePreviewAction();
		if (togglePreviewAction != null) {
			viewMenu.addAction(togglePreviewAction);
			// Only the hide action gets past this test, so the orientation switch is offered only
			// while the preview panel is showing.
			if (togglePreviewAction != displayPreviewAction) {
				viewMenu.addAction(getSwitchActionForCurrentOrientation());
			}
			viewMenu.addSeparator();
		}
		viewMenu.addAction(closeCurrentTabAct);
		// The duplicate entry appears only when the current tab's body reports that it can be
		// duplicated.
		if (showDuplicateTab()) {
			viewMenu.addAction(duplicateTabAct);
		}
		viewMenu.addSeparator();
		viewMenu.addAction(increaseFontSizeAct);
		viewMenu.addAction(decreaseFontSizeAct);
		viewMenu.addAction(resetFontSizeAct);
	}

	/**
	 * Returns false when there is no active main window. Otherwise it expects the current page of
	 * the main tab widget to be a BrowserTabPanel and asks that page's body.
	 */
	private boolean showDuplicateTab() {
		BrowserMainWindow activeMainWindow = BrowserMainWindow.getActiveMainWindow();
		if (activeMainWindow == null) {
			return false;
		}
		final BrowserTabPanel panel = (BrowserTabPanel) activeMainWindow.getMainTabComponent().getTabWidget().currentWidget();
		return panel.getBodyComponent().canDuplicate();
	}

	/**
	 * Chooses the preview entry. With no active window it returns the display action. If the
	 * current body has no preview panel it returns null, and otherwise it returns hide when the
	 * panel is showing and display when it is not. Both actions trigger togglePreviewAct, so only
	 * the label and shortcut differ.
	 */
	private QAction getTogglePreviewAction() {
		BrowserMainWindow activeMainWindow = BrowserMainWindow.getActiveMainWindow();
		if (activeMainWindow == null) {
			return displayPreviewAction;
		}

		final BrowserTabPanel panel = (BrowserTabPanel) activeMainWindow.getMainTabComponent().getTabWidget().currentWidget();
		final DisplayComponent body = panel.getBodyComponent();
		if (!body.hasPreviewPanel()) {
			return null;
		}

		if (body.isShowingPreviewPanel()) {
			return this.hidePreviewAction;
		} else {
			return this.displayPreviewAction;
		}
	}

	/**
	 * A vertical current orientation selects vertOrientationAct and anything else selects
	 * horOrientationAct. Both trigger the same toggle, so the choice only decides which label the
	 * menu shows.
	 */
	private QAction getSwitchActionForCurrentOrientation() {
		if (determineMainTabPanelOrientation() == Orientation.Vertical) {
			return vertOrientationAct;
		} else {
			return horOrientationAct;
		}
	}

	/**
	 * Falls back to Horizontal and logs at info level when there is no active main window;
	 * otherwise it returns the preview orientation of the current tab's body.
	 */
	private Orientation determineMainTabPanelOrientation() {
		BrowserMainWindow activeMainWindow = BrowserMainWindow.getActiveMainWindow();
		if (activeMainWindow == null) {
			log.info("Active main window was null while trying to update the view menu for pane splitting");
			return Orientation.Horizontal;
		}
		final BrowserTabPanel panel = (BrowserTabPanel) activeMainWindow.getMainTabComponent().getTabWidget().currentWidget();
		return panel.getBodyComponent().getPreviewOrientation();
	}

	/**
	 * Slot connected to the View menu's aboutToShow signal in createViewMenu.
	 */
	public void updateViewText() {
		createViewMenuActions();
	}

	/**
	 * On Mac OS X the Tools menu receives both server actions. The second one carries
	 * PreferencesRole, which Qt on macOS moves into the application menu's preferences slot, so
	 * the servers item stays in Tools as well.
	 */
	private void createToolsMenu() {
		String menuName = DisplayMessageService.getString(Bundle.MENU_BAR, "ToolsMenuName");
		toolsMenu = mainWindow.menuBar().addMenu(menuName);
		toolsMenu.addAction(createNewNewsgroupMessageAct);
		toolsMenu.addSeparator();
		toolsMenu.addAction(manageServersAct);
		if (macManageServersAct != null) {
			toolsMenu.addAction(macManageServersAct);
		}
		toolsMenu.addAction(manageDownloadsAct);
		toolsMenu.addAction(manageIdentitiesAct);
		toolsMenu.addAction(manageBlockListAct);
		toolsMenu.addSeparator();
		toolsMenu.addAction(changeCredentialsAct);
		toolsMenu.addAction(clearInactiveDownloadsAct);
		toolsMenu.addAction(clearCacheAct);
		toolsMenu.addAction(clearCacheNewsgroupAct);
		toolsMenu.addAction(clearSearchHistoryAct); 
		toolsMenu.addSeparator();
		toolsMenu.addAction(addFavoriteNewsgroupAct); 
		toolsMenu.addAction(newsgroupListUpdateAct); 
		toolsMenu.addAction(chooseLocaleAct); 
		toolsMenu.addSeparator();
		toolsMenu.addAction(openWorkEngineConsoleAct);
		toolsMenu.addAction(openPlayPenAct);
	}

	/**
	 * The Help menu holds only getting started and about.
	 */
	private void createHelpMenu() {
		String menuName = DisplayMessageService.getString(Bundle.MENU_BAR, "HelpMenuName");
		helpMenu = mainWindow.menuBar().addMenu(menuName);
		helpMenu.addAction(gettingStartedAct);
		helpMenu.addAction(aboutAct);
	}

	/**
	 * Creates the actions used by the menu.
	 */
	private void createMenuActions() {
		// Every action follows one pattern: text, tooltip and shortcut are looked up by key in the
		// MENU_BAR message bundle, and triggered is connected to a handler by its signature
		// string. That link is resolved by name at run time, so renaming a handler means updating
		// its string here.
		String exitName = DisplayMessageService.getString(Bundle.MENU_BAR, "ExitActName");
		exitAct = new QAction(exitName, this);
		String exitShortcut = DisplayMessageService.getString(Bundle.MENU_BAR, "ExitActShortcut");
		exitAct.setShortcut(exitShortcut);
		String exitStatusTip = DisplayMessageService.getString(Bundle.MENU_BAR, "ExitActStatusTip");
		exitAct.setToolTip(exitStatusTip);
		// Exit is wired straight to the application instance's quit() slot instead of a handler in
		// this class.
		exitAct.triggered.connect(QCoreApplication.instance(), "quit()");

		aboutAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "AboutActName"), this);
		aboutAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "AboutActStatusTip"));
		aboutAct.triggered.connect(this, "about()");

		addTabAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "AddTabActName"), this);
		addTabAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "AddTabActStatusTip"));
		addTabAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "AddTabActShortcut"));
		addTabAct.triggered.connect(this, "addTab()");

		addDownloadsTabAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "AddTaskListTabActName"), this);
		addDownloadsTabAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "AddTaskListTabActStatusTip"));
		addDownloadsTabAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "AddTaskListTabActShortcut"));
		addDownloadsTabAct.triggered.connect(this, "addDownloadsTab()");

		createNewNewsgroupMessageAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR,
				"CreateNewNewsgroupMessage"), this);
		createNewNewsgroupMessageAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR,
				"CreateNewNewsgroupMessageActShortcut"));
		createNewNewsgroupMessageAct.triggered.connect(this, "openMessageEditorWindow()");
		createNewNewsgroupMessageAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR,
				"CreateNewNewsgroupMessageStatusTip"));

		manageServersAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageServersActName"), this);
		manageServersAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageServersActStatusTip"));
		manageServersAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageServersActShortcut"));
		manageServersAct.triggered.connect(this, "manageAccounts()");
		// The platform check decides whether macManageServersAct is created; on other platforms it
		// stays null.
		if (PlatformProvider.getPlatform() instanceof MacOSXPlatform) {
			macManageServersAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageServersActName"), this);
			macManageServersAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageServersActStatusTip"));
			macManageServersAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageServersActShortcut"));
			macManageServersAct.triggered.connect(this, "manageAccounts()");
			macManageServersAct.setMenuRole(QAction.MenuRole.PreferencesRole);
		}

		manageDownloadsAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageDownloadsActName"), this);
		manageDownloadsAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageDownloadsActStatusTip"));
		manageDownloadsAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageDownloadsActShortcut"));
		manageDownloadsAct.triggered.connect(this, "manageDownloads()");

		manageIdentitiesAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageIdentitiesActName"), this);
		manageIdentitiesAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageIdentitiesActStatusTip"));
		manageIdentitiesAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageIdentitiesActShortcut"));
		manageIdentitiesAct.triggered.connect(this, "manageIdentities()");

		manageBlockListAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageBlockListActName"), this);
		manageBlockListAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageBlockListActStatusTip"));
		manageBlockListAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "ManageBlockListActShortcut"));
		manageBlockListAct.triggered.connect(this, "manageBlockList()");

		openNewEventLogTabAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "OpenEventLogActName"), this);
		openNewEventLogTabAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "OpenEventLogActShortcut"));
		openNewEventLogTabAct.triggered.connect(this, "openEventLogTab()");

		clearInactiveDownloadsAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "ClearTaskListActName"), this);
		clearInactiveDownloadsAct.triggered.connect(this, "clearInactiveDownloads()");
		clearInactiveDownloadsAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "ClearTaskListActStatusTip"));
		clearInactiveDownloadsAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "ClearTaskListActShortcut"));

		// ChangeCredentialsAction is itself a QAction, built with this component as parent; no
		// handler here is connected to it.
		changeCredentialsAct = new ChangeCredentialsAction(this);
		changeCredentialsAct.setText(changeCredentialsAct.text());
		
		openNZBFileAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "OpenNZBFileActName"), this);
		openNZBFileAct.triggered.connect(this, "openNZBFile()");
		openNZBFileAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "OpenNZBFileActStatusTip"));
		// Uses Qt's standard Open key, so the shortcut follows the platform's convention instead
		// of a bundle string.
		openNZBFileAct.setShortcut(QKeySequence.StandardKey.Open);
		

		// The display and hide actions both run togglePreviewAct; getTogglePreviewAction puts at
		// most one of them in the View menu at a time.
		displayPreviewAction = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "DisplayPreviewActName"), this);
		displayPreviewAction.triggered.connect(this, "togglePreviewAct()");
		displayPreviewAction.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "DisplayPreviewActStatusTip"));
		displayPreviewAction.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "DisplayPreviewActShortcut"));

		hidePreviewAction = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "HidePreviewActName"), this);
		hidePreviewAction.triggered.connect(this, "togglePreviewAct()");
		hidePreviewAction.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "HidePreviewActStatusTip"));
		hidePreviewAction.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "HidePreviewActShortcut"));

		// Neither orientation action has a shortcut, and both end in fireTogglePreviewOrientation.
		vertOrientationAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR,
				"SplitOrientationVerticalActName"), this);
		vertOrientationAct.triggered.connect(this, "splitOrientationVertAct()");
		vertOrientationAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR,
				"SplitOrientationVerticalActStatusTip"));

		horOrientationAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "SplitOrientationHorizActName"), this);
		horOrientationAct.triggered.connect(this, "splitOrientationHorAct()");
		horOrientationAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "SplitOrientationHorizActStatusTip"));

		closeCurrentTabAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "closeCurrentTabActName"), this);
		closeCurrentTabAct.triggered.connect(this, "closeCurrentTabAct()");
		closeCurrentTabAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "closeCurrentTabActTooltip"));
		closeCurrentTabAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "closeCurrentTabActShortcut")); 
		
		duplicateTabAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "duplicateTabActName"), this);
		duplicateTabAct.triggered.connect(this, "duplicateTabAct()");
		duplicateTabAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "duplicateTabActTooltip"));
		
		increaseFontSizeAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "increaseFontSizeName"), this);
		increaseFontSizeAct.triggered.connect(this, "increaseFontSize()");
		// Increase gets two shortcuts, Qt's standard ZoomIn and a bundle-defined key; Qt treats
		// the first entry in the list as the primary shortcut.
		List<QKeySequence> list = new LinkedList<QKeySequence>();
		list.add(new QKeySequence(QKeySequence.StandardKey.ZoomIn));
		list.add(new QKeySequence(DisplayMessageService.getString(Bundle.MENU_BAR, "increaseFontSizeShortcut")));
		increaseFontSizeAct.setShortcuts(list);
		
		resetFontSizeAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "resetFontSizeName"), this);
		resetFontSizeAct.triggered.connect(this, "resetFontSize()");
		resetFontSizeAct.setShortcut(DisplayMessageService.getString(Bundle.MENU_BAR, "resetFontSizeShortcut"));
		
		decreaseFontSizeAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "decreaseFontSizeName"), this);
		decreaseFontSizeAct.triggered.connect(this, "decreaseFontSize()");
		// Decrease uses only the standard ZoomOut key, with no bundle-defined alternative.
		decreaseFontSizeAct.setShortcut(QKeySequence.StandardKey.ZoomOut);

		clearCacheAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "clearCacheActName"), this);
		clearCacheAct.triggered.connect(this, "clearCacheAct()");
		clearCacheAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "clearCacheActTooltip"));
		
		clearCacheNewsgroupAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "clearCacheNewsgroupActName"), this);
		clearCacheNewsgroupAct.triggered.connect(this, "clearCacheNewsgroupAct()");
		clearCacheNewsgroupAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "clearCacheNewsgroupActTooltip"));
		
		clearSearchHistoryAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "clearSearchHistoryActName"), this);
		clearSearchHistoryAct.triggered.connect(this, "clearSearchHistoryAct()");
		clearSearchHistoryAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "clearSearchHistoryActTooltip"));
		
		addFavoriteNewsgroupAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "addFavoriteNewsgroupActName"), this);
		addFavoriteNewsgroupAct.triggered.connect(this, "addFavoriteNewsgroupAct()");
		addFavoriteNewsgroupAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "addFavoriteNewsgroupActTooltip"));
		
		newsgroupListUpdateAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "newsgroupListUpdateActName"), this);
		newsgroupListUpdateAct.triggered.connect(this, "newsgroupListUpdateAct()");
		newsgroupListUpdateAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "newsgroupListUpdateActTooltip"));
		
		chooseLocaleAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "chooseLocaleActName"), this);
		chooseLocaleAct.triggered.connect(this, "chooseLocaleAct()");

		openWorkEngineConsoleAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "OpenWorkEngineConsoleActName"), this);
		openWorkEngineConsoleAct.triggered.connect(this, "openWorkEngineConsoleAct()");
		openWorkEngineConsoleAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "OpenWorkEngineConsoleActStatusTip"));

		openPlayPenAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "OpenPlayPenActName"), this);
		openPlayPenAct.triggered.connect(this, "openPlayPenAct()");
		openPlayPenAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "OpenPlayPenActStatusTip"));

		gettingStartedAct = new QAction(DisplayMessageService.getString(Bundle.MENU_BAR, "GettingStartedActName"), this);
		gettingStartedAct.triggered.connect(this, "gettingStarted()");
		gettingStartedAct.setToolTip(DisplayMessageService.getString(Bundle.MENU_BAR, "GettingStartedActStatusTip"));
	}

	/**
	 * Requests one step up; performFontSizeChange decides whether it applies and updates the
	 * enabled states.
	 */
	private void increaseFontSize() {
		performFontSizeChange(+1);
	}

	/**
	 * Reads the stored delta, then asks the main window to apply the change. Only when the window
	 * reports success does it re-read the delta, emit the text-size signal and publish a
	 * FontChangeSizeEvent, both carrying the difference. Example: stored 4 with change +1 becomes
	 * 5, so the signal carries 1, increase is disabled and decrease and reset stay enabled. When
	 * the window reports no change, nothing is emitted and the enabled states come from the
	 * unchanged value.
	 */
	private void performFontSizeChange(int change) {
		log.debug("Performing font size change to size " + change);
		final int preferredFontDelta = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getPreferredFontDelta();
		int newDelta = preferredFontDelta;
		log.debug(String.format("newSize(%d)", newDelta));
		// The window updates the user configuration itself; the value is read back afterwards
		// instead of being computed here as old value plus change.
		if (this.mainWindow.updateUserConfigPreferredFontSize(change)) { 
			newDelta = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getPreferredFontDelta();
			log.debug("About to emit the textDisplaySizeChangedSignal");
			Browser.getInstance().getTextDisplaySizeChangedSignal().emit(newDelta - preferredFontDelta);
			EventMaster.get().publish(
					new FontChangeSizeEvent(true, newDelta - preferredFontDelta));
		}
		// Enabling keeps the delta within -5 to 5: increase is allowed only below 5, decrease only
		// above -5, and reset only when the delta is not zero.
		this.increaseFontSizeAct.setEnabled(newDelta < 5);
		this.decreaseFontSizeAct.setEnabled(newDelta > -5);
		this.resetFontSizeAct.setEnabled(newDelta != 0);
	}

	private void decreaseFontSize() {
		performFontSizeChange(-1);
	}

	/**
	 * Puts the font delta back to zero directly in the primary user configuration instead of going
	 * through the main window as performFontSizeChange does.
	 */
	private void resetFontSize() {
		UserConfiguration config = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();
		// A missing user id is filled with 0 before the configuration is saved further down.
		if (config.getUserId() == null) {
			config.setUserId(0l);
		}
		final int preferredFontDelta = config.getPreferredFontDelta();
		// When the delta is already zero it returns at once: nothing is saved, no signal or event
		// is sent and the action states are left alone.
		if (preferredFontDelta == 0) {
			return;
		}
		config.setPreferredFontDelta(0);
		CoreServicesProviderImpl.get().getUserConfigurationService().saveUserConfiguration(config);
		Browser.getInstance().setPreferredFontDelta(config.getPreferredFontDelta());
		// Listeners receive the negative of the old delta so they shift back by the same amount;
		// an old delta of 3 emits -3.
		Browser.getInstance().getTextDisplaySizeChangedSignal().emit(-preferredFontDelta);
		EventMaster.get().publish(new FontChangeSizeEvent(-preferredFontDelta));
		// A delta of zero lies inside both limits, so these three states match what
		// performFontSizeChange computes for zero.
		this.resetFontSizeAct.setEnabled(false);
		this.increaseFontSizeAct.setEnabled(true);
		this.decreaseFontSizeAct.setEnabled(true);
	}
	
	private void chooseLocaleAct() {  
		ChooseLocaleAction action = new ChooseLocaleAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}
	
	private void newsgroupListUpdateAct() {  
		// Asks the active job service for a GROUPLIST_UPDATE job with a null argument, without
		// going through the action processor.
		WorkEngineController.getActiveJobService().requestJob(JobType.GROUPLIST_UPDATE, null);
	}
	
	private void addFavoriteNewsgroupAct() {  
		AddActiveNewsgroupToFavoritesAction action = new AddActiveNewsgroupToFavoritesAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}
	
	private void clearCacheNewsgroupAct() {
		ClearCacheForNewsgroupMenuAction action = new ClearCacheForNewsgroupMenuAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Asks for confirmation in a modal warning with Ok as the default button; only Ok clears the
	 * search history, and Cancel or closing the dialog changes nothing.
	 */
	private void clearSearchHistoryAct() {
		StandardButton button = QMessageBox.warning(null, 
				DisplayMessageService.getString(Bundle.MENU_BAR, "clearSearchHistoryActName"), 
				DisplayMessageService.getString(Bundle.MENU_BAR, "clearSearchHistoryActText"),  
				new StandardButtons(StandardButton.Ok, StandardButton.Cancel), StandardButton.Ok);
		switch (button) {
			case Ok:
				CoreServicesProviderImpl.get().getTidBitsService().clearSearchHistory();
			break;
			
		}
	}
	
	/**
	 * Like most handlers here, it builds a fresh action object on each trigger and submits it to
	 * the shared action processor.
	 */
	private void openWorkEngineConsoleAct() {
		StartWorkEngineConsoleAction action = new StartWorkEngineConsoleAction();
		Browser.getInstance().getActionProcessor().processAction(action);
	}
	
	private void openPlayPenAct() {
		StartPlayPenAction action = new StartPlayPenAction();
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	private void clearCacheAct() {
		ClearCacheAction action = new ClearCacheAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Reached only from the View menu entry, which appears only when showDuplicateTab returned
	 * true the last time the menu was built.
	 */
	private void duplicateTabAct() {
		DuplicateCurrentTabAction action = new DuplicateCurrentTabAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	private void closeCurrentTabAct() {
		CloseCurrentTabAction action = new CloseCurrentTabAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Opens the getting started window.
	 */
	private void gettingStarted() {
		OpenGettingStartedAction action = new OpenGettingStartedAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Submits the togglePreview action to the action processor.
	 */
	private void togglePreviewAct() {
		TogglePreviewPanelAction action = new TogglePreviewPanelAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Submits the toggleOrientation action to the action processor.
	 */
	@SuppressWarnings("unused")
	private void toggleOrientationAct() {
		TogglePreviewOrientationAction action = new TogglePreviewOrientationAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}
	
	private void openNZBFile() {
		ParseNzbAndDownloadContentAction action = new ParseNzbAndDownloadContentAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Removes every completed job through the work engine at once, with no confirmation prompt.
	 */
	private void clearInactiveDownloads() {
		WorkEngineController.getCompletedJobService().removeAllCompletedJobs();
	}

	/**
	 * Opens the editor through a static call instead of submitting an action object.
	 */
	private void openMessageEditorWindow() {
		MessageEditorWidget.open(this.mainWindow);
	}

	private void openEventLogTab() {
		OpenAlertsTabAction action = new OpenAlertsTabAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Opens the application configuration window to the <code>SERVERS</code> panel.
	 */
	private void manageAccounts() {
		// Target of both server actions, so the Mac preferences item and the Tools entry open the
		// same configuration section.
		mainWindow.openConfigurationWindow(SectionIdentifier.SERVERS);
	}

	/**
	 * Opens the application configuration window to the <code>BLOCKLIST</code> panel.
	 */
	private void manageBlockList() {
		mainWindow.openConfigurationWindow(SectionIdentifier.BLOCKLIST);
	}

	/**
	 * Opens the application configuration window to the <code>DOWNLOADS</code> panel.
	 */
	private void manageDownloads() {
		mainWindow.openConfigurationWindow(SectionIdentifier.DOWNLOADS);
	}

	/**
	 * Opens the application configuration window to the <code>NEWSGROUPS</code> panel.
	 */
	@SuppressWarnings("unused")
	private void manageGroups() {
		mainWindow.openConfigurationWindow(SectionIdentifier.NEWSGROUPS);
	}

	/**
	 * Opens the application configuration window to the <code>IDENTITIES</code> panel.
	 */
	private void manageIdentities() {
		mainWindow.openConfigurationWindow(SectionIdentifier.IDENTITIES);
	}

	/**
	 * Submits an add tab action to the action processor.
	 */
	private void addTab() {
		AddNewTabAction action = new AddNewTabAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Submits an add new downloads page action to the action processor.
	 */
	private void addDownloadsTab() {
		OpenDownloadPanelAction action = new OpenDownloadPanelAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Submits an about application action to the action processor.
	 */
	private void about() {
		OpenAboutBrowserMessageAction action = new OpenAboutBrowserMessageAction();
		Browser.getInstance().getActionProcessor().processAction(action);
	}

	/**
	 * Currently not implemented.
	 * 
	 * @param eventType the type of the event that triggered this update
	 * @param eventData the UI data related to the event
	 */
	@Override
	public void updateDataForUIThread(String eventType, Object eventData) {
	}
	
	/**
	 * Both split handlers submit the same toggle action and pass no orientation; the submitted
	 * action decides the new layout, so which label was clicked does not matter here.
	 */
	public void splitOrientationVertAct() {  
		fireTogglePreviewOrientation();
	}

	public void splitOrientationHorAct() {  
		fireTogglePreviewOrientation();
	}

	/**
	 * Shared by both orientation handlers; each call creates a new TogglePreviewOrientationAction
	 * bound to this menu bar's main window.
	 */
	private void fireTogglePreviewOrientation() {
		TogglePreviewOrientationAction action = new TogglePreviewOrientationAction(mainWindow);
		Browser.getInstance().getActionProcessor().processAction(action);
	}
}
