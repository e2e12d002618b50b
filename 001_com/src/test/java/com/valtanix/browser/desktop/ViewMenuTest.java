/*
 * Exercises View menu actions on the main window and checks the resulting tabs, preview state,
 * event log rows and font size. The window and its menu bar are fetched once for the class.
 * trigger activates the window before firing an action. openViewMenu emits aboutToShow so the menu
 * rebuilds its action list as it would on opening, which lets the tests assert which actions are
 * offered for the current tab. The tab helpers treat the last tab as the "+" tab and leave it out
 * of counts.
 */
package com.valtanix.browser.desktop;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.pump;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.alert.AlertListPanelWidget;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.newsgroup.NewsgroupListPanelWidget;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupAction;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.tabs.BrowserTabWidget;
import com.valtanix.browser.desktop.widget.HelloBrowserWidget;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.JobNotificationEvent;
import com.valtanix.workengine.job.JobType;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QTableWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The View menu on the main window behind the licence gate. */
public class ViewMenuTest {

	private static BrowserMainWindow window;
	/**
	 * Taken once after start; the helpers rely on the main window not being replaced during the
	 * class.
	 */
	private static BrowserMenuBar menuBar;

	@BeforeClass
	public static void start() throws Exception {
		BehindTheGate.freshHome();
		window = BehindTheGate.start();
		menuBar = field(window, "browserMenuBar");
	}

	static BrowserTabWidget tabs() {
		return window.getMainTabComponent().getTabWidget();
	}

	static DisplayComponent body(int index) {
		// Cast to BrowserTabPanel, which holds for the tabs the helpers visit, since count stops
		// before the last one.
		return ((BrowserTabPanel) tabs().widget(index)).getBodyComponent();
	}

	static DisplayComponent currentBody() {
		return body(tabs().currentIndex());
	}

	/** The View menu as it is rebuilt when it opens on the (active) main window. */
	static List<QAction> openViewMenu() throws Exception {
		window.activateWindow();
		QMenu viewMenu = field(menuBar, "viewMenu");
		// Emitting aboutToShow by hand runs the menu's rebuild without showing the menu.
		viewMenu.aboutToShow.emit();
		return viewMenu.actions();
	}

	static void trigger(String actionField) throws Exception {
		window.activateWindow();
		((QAction) field(menuBar, actionField)).trigger();
		pump();
		pump();
	}

	static int count(Class<?> bodyType) {
		// Compares simple names, so a type can also be given by name alone, as DownloadPanelWidget
		// is below.
		return count(bodyType.getSimpleName());
	}

	static int count(String bodyType) {
		int n = 0;
		// Stops one short of count() so the trailing "+" tab is never counted; tabs with no body
		// are skipped.
		for (int i = 0; i < tabs().count() - 1; i++) {
			if (body(i) != null && body(i).getClass().getSimpleName().equals(bodyType)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void groupListDownloadsAndEventLogAreSingleInstanceTabs() throws Exception {
		QAction groupList = field(menuBar, "openNewsgroupListAction");
		// The three actions must be offered in the rebuilt menu before they are exercised.
		assertTrue(openViewMenu().containsAll(Arrays.asList(groupList, (QAction) field(menuBar, "addDownloadsTabAct"),
				(QAction) field(menuBar, "openNewEventLogTabAct"))));
		// Each action fires twice, yet each single-instance tab must appear once: two group-list
		// triggers still leave a count of 1.
		for (int i = 0; i < 2; i++) {
			window.activateWindow();
			groupList.trigger();
			pump();
			trigger("addDownloadsTabAct");
			trigger("openNewEventLogTabAct");
		}
		assertEquals(1, count(NewsgroupListPanelWidget.class));
		assertEquals(1, count("DownloadPanelWidget"));
		assertEquals(1, count(AlertListPanelWidget.class));
		// Opening these tabs must not move the "+" tab from the end.
		assertEquals("+", tabs().tabText(tabs().count() - 1));
	}

	@Test
	public void downloadsTabOpensInThisWindowWhenAnotherWindowIsActive() throws Exception {
		// Help > About shows a window of its own, which becomes the active one
		((QAction) field(menuBar, "aboutAct")).trigger();
		pump();
		((QAction) field(menuBar, "addDownloadsTabAct")).trigger();
		pump();
		pump();
		// The count covers only the main window's tabs, so 1 means the tab went there and was not
		// doubled, whether or not an earlier test opened it.
		assertEquals(1, count("DownloadPanelWidget"));
	}

	@Test
	public void eventLogListsAlertsWithLevelTimeAndDescription() throws Exception {
		trigger("openNewEventLogTabAct");
		// Keeps the last event log tab found.
		AlertListPanelWidget log = null;
		for (int i = 0; i < tabs().count() - 1; i++) {
			if (body(i) instanceof AlertListPanelWidget) {
				log = (AlertListPanelWidget) body(i);
			}
		}
		assertNotNull(log);
		final QTableWidget table = field(log, "tableWidget");
		final int rows = table.rowCount();
		// A WARNING notification for a freshly built group-list job gives the log a new alert.
		EventMaster.get().publish(new JobNotificationEvent(2L, WorkEngineController.getActiveJobService().buildJob(JobType.GROUPLIST_UPDATE, null),
				"eventLogTestDescription", new ArrayList<String>(), "eventLogTestDetails", new ArrayList<String>(), "WARNING"));
		// Waits for one more row than before rather than a fixed count, since earlier tests may
		// have raised alerts.
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return table.rowCount() == rows + 1;
			}
		}));
		// Row 0 is checked, so the newest alert is expected at the top: column 0 holds a centred
		// level icon, column 1 a time with at least one digit, then the description and the
		// details.
		assertNotNull(table.item(0, 0).data(Qt.ItemDataRole.DecorationRole));
		assertEquals(Qt.AlignmentFlag.AlignCenter.value(), table.item(0, 0).data(Qt.ItemDataRole.TextAlignmentRole));
		assertTrue(table.item(0, 1).text().matches(".*\\d.*"));
		assertEquals("eventLogTestDescription", table.item(0, 2).text());
		assertEquals("eventLogTestDetails", table.item(0, 3).text());
	}

	@Test
	public void previewShowHideAndOrientationOnAGroupTab() throws Exception {
		BehindTheGate.haveGroup(MimoTestEngine.BINARY_GROUP);
		Browser.getInstance().getActionProcessor().processAction(new OpenNewsgroupAction(window, MimoTestEngine.BINARY_GROUP));
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return currentBody() instanceof ContentThreadPanelWidget;
			}
		}));
		DisplayComponent group = currentBody();
		// hidden until a message is activated: then the menu offers to display it, and no orientation
		List<QAction> menu;
		// The starting state depends on the tab, so the hidden-preview checks run only when the
		// preview is off.
		if (!group.isShowingPreviewPanel()) {
			menu = openViewMenu();
			assertTrue(menu.contains(field(menuBar, "displayPreviewAction")));
			assertFalse(menu.contains(field(menuBar, "horOrientationAct")) || menu.contains(field(menuBar, "vertOrientationAct")));
			trigger("displayPreviewAction");
		}
		assertTrue(group.isShowingPreviewPanel());

		menu = openViewMenu();
		assertTrue(menu.contains(field(menuBar, "hidePreviewAction")));
		// the switch offered follows the current orientation, and flips it
		Qt.Orientation orientation = group.getPreviewOrientation();
		boolean vertical = orientation == Qt.Orientation.Vertical;
		assertTrue(menu.contains(field(menuBar, vertical ? "vertOrientationAct" : "horOrientationAct")));
		trigger(vertical ? "vertOrientationAct" : "horOrientationAct");
		assertEquals(vertical ? Qt.Orientation.Horizontal : Qt.Orientation.Vertical, group.getPreviewOrientation());
		assertTrue(openViewMenu().contains(field(menuBar, vertical ? "horOrientationAct" : "vertOrientationAct")));
		trigger(vertical ? "horOrientationAct" : "vertOrientationAct");
		assertEquals(orientation, group.getPreviewOrientation());

		// Hiding returns the menu to offering display with no orientation switch.
		trigger("hidePreviewAction");
		assertFalse(group.isShowingPreviewPanel());
		menu = openViewMenu();
		assertTrue(menu.contains(field(menuBar, "displayPreviewAction")));
		assertFalse(menu.contains(field(menuBar, "horOrientationAct")) || menu.contains(field(menuBar, "vertOrientationAct")));
		trigger("displayPreviewAction");
		assertTrue(group.isShowingPreviewPanel());

		// a tab without a preview (the event log) offers neither
		trigger("openNewEventLogTabAct");
		assertTrue(currentBody() instanceof AlertListPanelWidget);
		menu = openViewMenu();
		assertFalse(menu.contains(field(menuBar, "displayPreviewAction")));
		assertFalse(menu.contains(field(menuBar, "hidePreviewAction")));
	}

	@Test
	public void closeAndDuplicateTab() throws Exception {
		trigger("addTabAct");
		trigger("addTabAct");
		int before = tabs().count();
		// Index before - 1 is the "+" tab, so before - 2 is the tab opened last.
		tabs().setCurrentIndex(before - 2);
		trigger("closeCurrentTabAct");
		assertEquals(before - 1, tabs().count());
		assertEquals("+", tabs().tabText(tabs().count() - 1));

		BehindTheGate.haveGroup(MimoTestEngine.BINARY_GROUP);
		// the copy of a Hello tab replays its history into a new tab before "+"
		tabs().setCurrentIndex(tabs().count() - 2);
		assertTrue(currentBody() instanceof HelloBrowserWidget);
		int hellos = count(HelloBrowserWidget.class);
		before = tabs().count();
		trigger("duplicateTabAct");
		assertEquals(hellos + 1, count(HelloBrowserWidget.class));
		assertEquals(before + 1, tabs().count());
		assertEquals("+", tabs().tabText(tabs().count() - 1));
		// The copy becomes the current tab, placed just before "+".
		assertEquals(tabs().count() - 2, tabs().currentIndex());

		// closing all tabs leaves the "+" tab
		window.getMainTabComponent().closeAllTabs();
		assertEquals(1, tabs().count());
		assertEquals("+", tabs().tabText(0));
	}

	/** Receives textDisplaySizeChangedSignal. */
	public static class SizeListener extends QObject {
		/**
		 * One entry per emission, in the order received.
		 */
		final List<Integer> changes = new ArrayList<Integer>();

		public void changed(Integer change) {
			changes.add(change);
		}
	}

	@Test
	public void fontLargerSmallerAndReset() throws Exception {
		SizeListener listener = new SizeListener();
		// Connected by slot signature, so the method name and parameter type must match
		// changed(Integer).
		Browser.getInstance().getTextDisplaySizeChangedSignal().connect(listener, "changed(Integer)");
		trigger("increaseFontSizeAct");
		trigger("increaseFontSizeAct");
		assertEquals(2, storedDelta());
		trigger("decreaseFontSizeAct");
		assertEquals(1, storedDelta());
		trigger("resetFontSizeAct");
		assertEquals(0, storedDelta());
		// The signal carries the step, not the new size: 0 to 1, 1 to 2, 2 to 1, then reset from 1
		// to 0 gives -1.
		assertEquals(Arrays.asList(1, 1, -1, -1), listener.changes);
		// Reset is disabled once the delta is back to 0; this is read from the action's enabled
		// field.
		assertEquals(Boolean.FALSE, field(field(menuBar, "resetFontSizeAct"), "enabled"));
		assertEquals(0, Browser.getInstance().getPreferredFontDelta());
	}

	static int storedDelta() {
		// The persisted delta in the user configuration, as opposed to Browser's value checked
		// above.
		return CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getPreferredFontDelta();
	}
}
