/*
 * Exercises the main window started once for the class: its menus, tabs, status bar, activity
 * graph, alert popup and several File and Help actions. Private widgets are read by field name
 * through field. find and findAll walk the QObject child tree depth-first, matching class simple
 * names; ConfigurationWindowTest uses them too. Effects that arrive later are polled with waitFor.
 * pump runs pending events after a trigger so its slots have run before checks. Output-based
 * checks capture printed text first and then look for lines such as "window shown:", "message
 * box:" or "open url:".
 */
package com.valtanix.browser.desktop;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.printed;
import static com.valtanix.browser.desktop.BehindTheGate.pump;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.alert.Alert;
import com.valtanix.browser.desktop.alert.DefaultAlert;
import com.valtanix.browser.desktop.content.ParseNzbAndDownloadContentAction;
import com.valtanix.browser.desktop.graphing.HistogramWidget;
import com.valtanix.browser.desktop.nntp.ClientActivityWidget;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.tabs.BrowserTabWidget;
import com.valtanix.browser.desktop.task.BrowseDownloadFolderAction;
import com.valtanix.browser.desktop.widget.HelloBrowserWidget;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.testsupport.NzbBuilder;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.JobNotificationEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.IndexedJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QStatusBar;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main window behind the licence gate: menu bar, tabs, status bar, alert popup; the File and Help menus. */
public class MainWindowTest {

	/**
	 * Shared by all tests; some add tabs, so tab checks count relative to the current tab count
	 * rather than a fixed number.
	 */
	static BrowserMainWindow window;
	static BrowserMenuBar menuBar;

	@BeforeClass
	public static void start() throws Exception {
		BehindTheGate.freshHome();
		window = BehindTheGate.start();
		menuBar = field(window, "browserMenuBar");
	}

	/**
	 * Keeps the actions' order, so the lists can be compared for equality with the localized
	 * labels.
	 */
	static List<String> texts(List<QAction> actions) {
		List<String> texts = new ArrayList<String>();
		for (QAction action : actions) {
			texts.add(action.text());
		}
		return texts;
	}

	static String menuText(String key) {
		return DisplayMessageService.getString(Bundle.MENU_BAR, key);
	}

	static BrowserTabWidget tabs() {
		return window.getMainTabComponent().getTabWidget();
	}

	static boolean visible(QWidget widget) {
		return widget.isVisible();
	}

	@Test
	public void menuBarTabsAndStatusBar() throws Exception {
		// The top-level menus must be exactly File, View, Tools and Help, in that order.
		assertEquals(texts(window.menuBar().actions()), java.util.Arrays.asList(menuText("FileMenuName"),
				menuText("ViewMenuName"), menuText("ToolsMenuName"), menuText("HelpMenuName")));
		// containsAll only requires these items; the menu may hold others.
		assertTrue(texts(((QMenu) field(menuBar, "fileMenu")).actions()).containsAll(java.util.Arrays.asList(
				menuText("AddTabActName"), menuText("OpenNZBFileActName"), menuText("ExitActName"))));
		assertTrue(texts(((QMenu) field(menuBar, "toolsMenu")).actions()).containsAll(java.util.Arrays.asList(
				menuText("ManageServersActName"), menuText("clearCacheActName"), menuText("chooseLocaleActName"))));
		// The Help menu must hold exactly these two items, in this order.
		assertEquals(java.util.Arrays.asList(menuText("GettingStartedActName"), menuText("AboutActName")), texts(((QMenu) field(menuBar, "helpMenu")).actions()));

		// the Hello tab before the "+" tab
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// Tabs appear after startup, so the poll waits for at least two tabs, the first
				// holding the Hello body.
				return tabs().count() >= 2 && ((BrowserTabPanel) tabs().widget(0)).getBodyComponent() instanceof HelloBrowserWidget;
			}
		}));
		// The "+" tab is always the last one.
		assertEquals("+", tabs().tabText(tabs().count() - 1));

		// status bar: new-conversation button, activity graph, connection info
		QStatusBar statusBar = field(window, "statusBar");
		final QObject connectLabel = field(find(statusBar, "ConnectionInfoStatusBarWidget"), "connectLabel");
		// Connecting can take a while, so the tooltip is polled for up to 30 seconds until it
		// equals the localized "connected" string.
		assertTrue("connected to the local server", waitFor(30, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DisplayMessageService.getString(Bundle.GLOBAL, "connected").equals(field(connectLabel, "toolTip"));
			}
		}));

		// no identity yet, so a new conversation opens the configuration window on Identity
		BehindTheGate.capture();
		((QToolButton) field(window, "newConversationButton")).click();
		pump();
		assertTrue(printed(), printed().contains("window shown: "));
		// The new conversation opened the configuration tools rather than a conversation.
		assertTrue(Browser.getInstance().isConfigToolsVisible());
		// Closed here so that the window is not left open for other tests.
		Browser.getInstance().getConfigWindow().close();
	}

	/**
	 * Searches the children of a matching object too, so nested matches are all returned, each
	 * parent before its descendants.
	 */
	static List<QObject> findAll(QObject parent, String simpleName) {
		List<QObject> found = new ArrayList<QObject>();
		for (QObject child : parent.children()) {
			if (child.getClass().getSimpleName().equals(simpleName)) {
				found.add(child);
			}
			found.addAll(findAll(child, simpleName));
		}
		return found;
	}

	/**
	 * Returns the first match in depth-first order, or null if there is none. If the first child
	 * does not match but its grandchild does, that grandchild is returned before the second child
	 * is examined.
	 */
	static QObject find(QObject parent, String simpleName) {
		for (QObject child : parent.children()) {
			if (child.getClass().getSimpleName().equals(simpleName)) {
				return child;
			}
			QObject found = find(child, simpleName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void activityGraphSwitchesBetweenLineAndHistogram() throws Exception {
		// At start the line graph is shown and the histogram is hidden.
		ClientActivityWidget activity = (ClientActivityWidget) find(window, "ClientActivityWidget");
		QWidget line = field(activity, "lineGraphWidget");
		QWidget histogram = field(activity, "histogramWidget");
		assertTrue(visible(line));
		assertFalse(visible(histogram));
		// the context menu of the line graph offers the histogram
		((com.trolltech.qt.QSignalEmitter.Signal1<QPoint>) field(line, "customContextMenuRequested")).emit(new QPoint(1, 1));
		// The menu just created by the signal is taken as the last QMenu child of the activity
		// widget; item 1 of the line graph's menu switches to the histogram.
		QMenu menu = lastMenu(activity);
		menu.actions().get(1).trigger();
		pump();
		pump();
		assertFalse(visible(line));
		assertTrue(visible(histogram));
		((com.trolltech.qt.QSignalEmitter.Signal1<QPoint>) field(histogram, "customContextMenuRequested")).emit(new QPoint(1, 1));
		// In the histogram's menu, item 0 switches back to the line graph.
		lastMenu(activity).actions().get(0).trigger();
		pump();
		pump();
		assertTrue(visible(line));
		assertFalse(visible(histogram));
	}


	@Test
	public void histogramBarsStayInTheSceneWhenTheMaximumIsHalved() throws Exception {
		// A one-element array so the anonymous style can record the largest ratio passed to
		// getBrush.
		final double[] highest = new double[1];
		HistogramWidget histogram = new HistogramWidget(window);
		histogram.setBarStyle(new HistogramWidget.DefaultBarStyle() {
			public QBrush getBrush(HistogramWidget.Bar bar, double ratio) {
				highest[0] = Math.max(highest[0], ratio);
				return super.getBrush(bar, ratio);
			}
		});
		// every hundredth refresh halves the maximum
		for (int i = 0; i < 100; i++) {
			histogram.setBarValues(Arrays.<Number>asList(10, 20));
		}
		// The largest ratio must be exactly 1.0 over all 100 refreshes: no bar ever went past the
		// maximum, and at least one reached it.
		assertEquals(1.0, highest[0], 0.0);
	}

	/**
	 * Returns the last QMenu among the direct children, or null if there is none.
	 */
	static QMenu lastMenu(QObject parent) {
		QMenu menu = null;
		for (QObject child : parent.children()) {
			if (child instanceof QMenu) {
				menu = (QMenu) child;
			}
		}
		return menu;
	}

	@Test
	public void raisedErrorAlertPopsUp() throws Exception {
		// The popup starts hidden.
		final QWidget popup = field(window.getMainTabComponent(), "alertPanelWidget");
		assertFalse(popup.isVisible());
		// A job built only as the source of the notification events below.
		ActiveJob job = WorkEngineController.getActiveJobService().buildJob(JobType.GROUPLIST_UPDATE, null);
		EventMaster.get().publish(new JobNotificationEvent(1L, job, "popupTestDescription", Collections.<String>emptyList(),
				"popupTestDetails", Collections.<String>emptyList(), Alert.Level.ERROR.name()));
		// An ERROR-level notification must make the popup visible.
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return popup.isVisible();
			}
		}));
		// The popup's title shows the event's short description.
		assertEquals("popupTestDescription", field(field(popup, "titleLabel"), "text"));
		// its x button hides it
		for (QObject child : findAll(popup, "QPushButton")) {
			// The button is picked by object name among all push buttons in the popup.
			if ("closeButton".equals(child.objectName())) {
				((com.trolltech.qt.gui.QPushButton) child).click();
			}
		}
		assertFalse(popup.isVisible());
		// an INFO alert is listed but does not pop up
		EventMaster.get().publish(new JobNotificationEvent(2L, job, "popupTestInfo", Collections.<String>emptyList(),
				"popupTestDetails", Collections.<String>emptyList(), Alert.Level.INFO.name()));
		// The INFO alert is first awaited in the alert manager's list, so its absence from the
		// popup is not just a delay.
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				for (Alert alert : Browser.getInstance().getAlertManager().getAlerts()) {
					if ("popupTestInfo".equals(alert.getShortDescription())) {
						return true;
					}
				}
				return false;
			}
		}));
		// One more pass of events before checking that the popup stayed hidden.
		pump();
		assertFalse(popup.isVisible());
	}

	@Test
	public void fileAddTab() throws Exception {
		// The result is not asserted; this only waits for the startup tabs so that before counts
		// them.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return tabs().count() >= 2;
			}
		});
		int before = tabs().count();
		((QAction) field(menuBar, "addTabAct")).trigger();
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// The new Hello tab sits just before "+", at count minus two.
				return ((BrowserTabPanel) tabs().widget(tabs().count() - 2)).getBodyComponent() instanceof HelloBrowserWidget;
			}
		}));
		assertEquals(before + 1, tabs().count());
		assertEquals("+", tabs().tabText(tabs().count() - 1));
	}

	@Test
	public void fileOpenNzbRequestsDownloadJob() throws Exception {
		File nzb = new NzbBuilder(MimoTestEngine.BINARY_GROUP).yenc("menu-test.bin", MimoTestEngine.randomBytes(10, 2000), 1000)
				.write(new File(BehindTheGate.freshHome(), "menu-test.nzb"));
		// Processed directly through the action processor, without the file dialog.
		Browser.getInstance().getActionProcessor().processAction(new ParseNzbAndDownloadContentAction(window, nzb));
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// Succeeds once any active download job's display name contains the file's base
				// name.
				for (IndexedJob job : WorkEngineController.getActiveJobService().getActiveIndexedJobs()) {
					if (job instanceof IndexedFileDownloadJob && ((IndexedFileDownloadJob) job).getDisplayName().contains("menu-test")) {
						return true;
					}
				}
				return false;
			}
		}));
		// The browser remembers the folder of the processed NZB file.
		assertEquals(nzb.getParentFile(), Browser.getInstance().getNzbDirectory());
		// Processing the NZB opened a downloads tab.
		assertFalse(window.getMainTabComponent().getTabsForName(DisplayMessageService.getString(Bundle.GLOBAL, "downloadsPanelTabTitle")).isEmpty());

		// File > Open NZB: the file dialog is cancelled on a headless machine, so nothing is requested
		int jobs = WorkEngineController.getActiveJobService().getActiveIndexedJobs().size();
		((QAction) field(menuBar, "openNZBFileAct")).trigger();
		pump();
		// No job was added, because the dialog returned nothing.
		assertEquals(jobs, WorkEngineController.getActiveJobService().getActiveIndexedJobs().size());

		// a file that is not an NZB is refused with a warning
		BehindTheGate.capture();
		// The action refuses this file and shows a warning box, seen only as its printed title.
		Browser.getInstance().getActionProcessor().processAction(new ParseNzbAndDownloadContentAction(window, new File("notes.txt")));
		assertTrue(waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return printed().contains("message box: " + DisplayMessageService.getString(Bundle.GLOBAL, "invalidNzbTitle"));
			}
		}));
	}

	@Test
	public void fileBrowseDownloadFolder() throws Exception {
		QMenu fileMenu = field(menuBar, "fileMenu");
		String label = DisplayMessageService.getString(Bundle.CONTENT, "action_browse_download_folder_display_name");
		// The menu item is found by its localized label, so the check does not depend on its
		// position in the menu.
		QAction item = fileMenu.actions().get(texts(fileMenu.actions()).indexOf(label));
		BrowseDownloadFolderAction action = field(menuBar, "browseDownloadFolderAction");
		// The menu bar's action carries the same label as the menu item.
		assertEquals(label, action.getLabel());
		// the configured download folder, as stored, goes to the desktop's file browser
		BehindTheGate.capture();
		item.trigger();
		pump();
		String folder = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getDownloadDir().getUserConfiguredTarget();
		assertTrue(printed(), printed().contains("open url: file://" + folder));
	}

	@Test
	public void helpAboutShowsInfoBox() throws Exception {
		BehindTheGate.capture();
		((QAction) field(menuBar, "aboutAct")).trigger();
		pump();
		// The About action shows a window titled with the GLOBAL InfoTitle string.
		assertTrue(printed(), printed().contains("window shown: " + DisplayMessageService.getString(Bundle.GLOBAL, "InfoTitle")));
	}
}
