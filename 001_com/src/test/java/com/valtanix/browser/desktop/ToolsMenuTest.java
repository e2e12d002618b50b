/*
 * Drives Tools menu actions on the live main window and checks their effects through the core
 * services, the alert list and the output read back with printed(). The window is started once for
 * the class and shared by every test. trigger looks the menu bar up on Browser's current main
 * window at each call, so actions still reach the right window after the language test replaces
 * it. Asynchronous results are awaited with waitFor and a callable. The locale is reset to US
 * after the class because the language test leaves the application in German.
 */
package com.valtanix.browser.desktop;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.printed;
import static com.valtanix.browser.desktop.BehindTheGate.pump;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.alert.Alert;
import com.valtanix.browser.desktop.content.ClearNewsgroupDialog;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.content.ParseNzbAndDownloadContentAction;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupAction;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.testsupport.NzbBuilder;
import com.valtanix.workengine.WorkEngineController;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Tools menu items other than the configuration window, on the main window behind the licence gate. */
public class ToolsMenuTest {

	/**
	 * Kept in step with the current main window: the language test assigns the rebuilt window
	 * here.
	 */
	private static BrowserMainWindow window;

	@BeforeClass
	public static void start() throws Exception {
		BehindTheGate.freshHome();
		window = BehindTheGate.start();
	}

	@AfterClass
	public static void english() {
		DisplayMessageService.changeLocale(Locale.US);
	}

	static BrowserMenuBar menuBar() throws Exception {
		return field(Browser.getInstance().getMainWindow(), "browserMenuBar");
	}

	static void trigger(String actionField) throws Exception {
		// Capture is started before the action fires, and the callers read printed() afterwards in
		// their asserts.
		BehindTheGate.capture();
		Browser.getInstance().getMainWindow().activateWindow();
		((QAction) field(menuBar(), actionField)).trigger();
		pump();
		pump();
	}

	static boolean boxShown(String titleKey) {
		// The expected title is looked up in the current locale, so the check still holds after a
		// language switch.
		return printed().contains("message box: " + DisplayMessageService.getString(Bundle.MENU_BAR, titleKey));
	}

	static <T extends QWidget> T topLevel(Class<T> type) {
		// Returns the first visible top-level widget of the type, or null when none is open;
		// hidden instances left over from earlier tests are passed over.
		for (QWidget widget : QApplication.topLevelWidgets()) {
			if (type.isInstance(widget) && widget.isVisible()) {
				return type.cast(widget);
			}
		}
		return null;
	}

	static void openTestGroup() throws Exception {
		// Opens the binary group in a tab and blocks until that tab's body is the thread panel,
		// which the cache and favourites tests need.
		BehindTheGate.haveGroup(MimoTestEngine.BINARY_GROUP);
		Browser.getInstance().getActionProcessor().processAction(new OpenNewsgroupAction(window, MimoTestEngine.BINARY_GROUP));
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return ((BrowserTabPanel) window.getMainTabComponent().getTabWidget().currentWidget()).getBodyComponent() instanceof ContentThreadPanelWidget;
			}
		}));
	}

	@Test
	public void changeCredentialsAsksAndKeepsThemOnTheDefaultNo() throws Exception {
		String password = CoreServicesProviderImpl.get().getServerService().getPrimary().getUserCredentials().getPassword();
		trigger("changeCredentialsAct");
		// This title comes from the CONFIGURATION bundle, hence the direct lookup instead of
		// boxShown, which reads MENU_BAR.
		assertTrue(printed(), printed().contains("message box: " + DisplayMessageService.getString(Bundle.CONFIGURATION, "changeCredentialsMessageTitle")));
		// A short pause lets any change to the credentials land before they are compared.
		Thread.sleep(300);
		assertEquals(password, CoreServicesProviderImpl.get().getServerService().getPrimary().getUserCredentials().getPassword());
	}

	@Test
	public void clearInactiveDownloadsRemovesCompletedJobs() throws Exception {
		// an NZB of an article the server does not have: the job ends as a completed failure
		File nzb = new NzbBuilder(MimoTestEngine.BINARY_GROUP).yenc("never-posted.bin", MimoTestEngine.randomBytes(3, 500), 500)
				.write(new File(BehindTheGate.freshHome(), "never-posted.nzb"));
		// The wait limit of 60 leaves room for the download to be tried and fail before the list
		// is cleared.
		Browser.getInstance().getActionProcessor().processAction(new ParseNzbAndDownloadContentAction(window, nzb));
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return !WorkEngineController.getCompletedJobService().getCompletedJobs().isEmpty();
			}
		}));
		trigger("clearInactiveDownloadsAct");
		// The wait above saw the list non-empty, so an empty list now shows the action ran.
		assertTrue(WorkEngineController.getCompletedJobService().getCompletedJobs().isEmpty());
	}

	@Test
	public void clearCacheAsksAndIsCancelledOnAHeadlessMachine() throws Exception {
		openTestGroup();
		int tabs = window.getMainTabComponent().getTabWidget().count();
		trigger("clearCacheAct");
		// Ok/Cancel without a default: nobody answers, so the box's escape button (Cancel) is taken
		assertTrue(printed(), boxShown("clearCacheActName"));
		// An unchanged tab count and the group's tab still open show that the cache was not
		// cleared.
		assertEquals(tabs, window.getMainTabComponent().getTabWidget().count());
		assertFalse(window.getMainTabComponent().getTabsForName(MimoTestEngine.BINARY_GROUP).isEmpty());
	}

	@Test
	public void clearNewsgroupCacheClearsTheChosenGroup() throws Exception {
		openTestGroup();
		// The group must be in the cache first, or its absence after the action would prove
		// nothing.
		assertTrue(waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroupNamesInCache().contains(MimoTestEngine.BINARY_GROUP);
			}
		}));
		trigger("clearCacheNewsgroupAct");
		assertTrue(printed(), printed().contains("window shown: " + DisplayMessageService.getString(Bundle.NEWSGROUP, "clearNewsgroup")));
		QWidget dialog = topLevel(ClearNewsgroupDialog.class);
		QComboBox groups = field(dialog, "newsgroupSelector");
		// Picks the row by its text, as a user would, rather than by a fixed index.
		groups.setCurrentIndex(groups.findText(MimoTestEngine.BINARY_GROUP));
		((QPushButton) field(dialog, "okButton")).click();
		// Clearing must both drop the group from the cache and close its tab.
		assertTrue(waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return !CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroupNamesInCache().contains(MimoTestEngine.BINARY_GROUP)
						&& window.getMainTabComponent().getTabsForName(MimoTestEngine.BINARY_GROUP).isEmpty();
			}
		}));
	}

	@Test
	public void clearSearchHistory() throws Exception {
		// Seeds one entry so that an empty history afterwards shows that the action cleared it.
		CoreServicesProviderImpl.get().getTidBitsService().searchPerformedWithString("menu test search");
		assertFalse(CoreServicesProviderImpl.get().getTidBitsService().retrieveSearchHistory().isEmpty());
		trigger("clearSearchHistoryAct");
		// Ok is the default button
		assertTrue(printed(), boxShown("clearSearchHistoryActName"));
		assertTrue(CoreServicesProviderImpl.get().getTidBitsService().retrieveSearchHistory().isEmpty());
	}

	@Test
	public void addCurrentGroupToFavouritesAsksFirst() throws Exception {
		openTestGroup();
		int subscriptions = CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions().size();
		trigger("addFavoriteNewsgroupAct");
		// The confirmation text is the addFavoriteNewsgroup message with the group name filled in.
		assertTrue(printed(), printed().contains(DisplayMessageService.getString(Bundle.MENU_BAR, "addFavoriteNewsgroup", MimoTestEngine.BINARY_GROUP)));
		// Ok/Cancel without a default: the headless answer is Cancel, so nothing is added
		assertEquals(subscriptions, CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions().size());
		// Besides the count staying the same, no subscription may name the group.
		for (Subscription subscription : CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions()) {
			assertFalse(MimoTestEngine.BINARY_GROUP.equals(subscription.getNewsgroupName()));
		}
	}

	@Test
	public void updateGroupListRunsTheJobAndReportsIt() throws Exception {
		final String newGroups = DisplayMessageService.getString(Bundle.ALERTS, "new_newsgroups_shortDescription");
		final String noNewGroups = DisplayMessageService.getString(Bundle.ALERTS, "no_new_newsgroups_shortDescription");
		// Alerts already present are counted first, so only a new report lets the wait succeed.
		final int reported = reports(newGroups, noNewGroups);
		trigger("newsgroupListUpdateAct");
		// Either description counts, because the job may or may not find new groups and both
		// outcomes are reported.
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return reports(newGroups, noNewGroups) > reported;
			}
		}));
		assertTrue(CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroup(MimoTestEngine.BINARY_GROUP) != null);
	}

	static int reports(String... descriptions) {
		// Counts alerts whose short description equals any of the given ones; with alerts
		// described A, B, A and descriptions A, C the result is 2.
		int n = 0;
		for (Alert alert : Browser.getInstance().getAlertManager().getAlerts()) {
			n += java.util.Arrays.asList(descriptions).contains(alert.getShortDescription()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void chooseLanguageSwitchesBundlesAndRebuildsTheMainWindow() throws Exception {
		BrowserMainWindow before = Browser.getInstance().getMainWindow();
		trigger("chooseLocaleAct");
		assertTrue(printed(), printed().contains("window shown: " + DisplayMessageService.getString(Bundle.MENU_BAR, "chooseLocaleActName")));
		ChooseLocaleAction.LocaleDialog dialog = topLevel(ChooseLocaleAction.LocaleDialog.class);
		QComboBox languages = field(dialog, "localeSelector");
		// Selects by the item text german, which must match an entry the dialog lists.
		languages.setCurrentIndex(languages.findText("german"));
		((QPushButton) field(dialog, "okButton")).click();
		pump();
		BrowserMainWindow after = Browser.getInstance().getMainWindow();
		// The switch replaces the main window: a new instance is shown and the old one is hidden.
		assertNotSame(before, after);
		assertFalse(before.isVisible());
		assertTrue(after.isVisible());
		assertEquals(Locale.GERMAN, CoreServicesProviderImpl.get().getUserConfigurationService().getPersistedLocale());
		assertEquals(DisplayMessageService.getString(Locale.GERMAN, Bundle.MENU_BAR, "FileMenuName"), after.menuBar().actions().get(0).text());
		// The German and US menu texts must differ, or the check above would hold without any
		// switch.
		assertFalse(DisplayMessageService.getString(Locale.GERMAN, Bundle.MENU_BAR, "FileMenuName")
				.equals(DisplayMessageService.getString(Locale.US, Bundle.MENU_BAR, "FileMenuName")));
		window = after;
	}
}
