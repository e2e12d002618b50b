/*
 * Tests the context-menu actions on a search results table. The class setup starts a local search
 * server and the desktop, then runs one holiday search with at least five rows; results and table
 * are shared by all tests. Tests select rows by result name, raise the context menu by emitting
 * the table's signal and trigger actions found by their localized text. Downloads are observed
 * both through the job stored on each row and through JobCompletedEvents collected by a subscriber
 * removed in a finally block; the last test runs its own search and sends mouse events to the
 * group column.
 */
package com.valtanix.browser.desktop.search;

import static com.valtanix.browser.desktop.BehindTheGate.currentTab;
import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bushe.swing.event.EventSubscriber;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QTableWidget;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.nzb.NzbParser;
import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;

import standin.ValtaNixSearchServer;

/** The actions on search results: download several, fetch-join-download, copy NZB, subscribe, open a group. */
public class SearchResultsActionsTest {

	private static final List<HttpServer> servers = new ArrayList<HttpServer>();
	/**
	 * Shared by every test; set once in the class setup from a holiday search with at least 5
	 * rows.
	 */
	private static SearchWidget results;
	private static QTableWidget table;

	@BeforeClass
	public static void startDesktop() throws Exception {
		MimoTestEngine.freshHome();
		servers.add(ValtaNixSearchServer.start(SearchBarTest.port("searchProvider.valtanix.searchQueryUrl")));
		BehindTheGate.startOnTestEngine();
		results = SearchResultsTest.mimoSearch("holiday", 5);
		table = results.getSearchResultsTable();
	}

	@AfterClass
	public static void stopServers() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	/**
	 * Matches the name of the SearchResult stored in column 0 under SEARCH_RESULT_ROLE, not the
	 * displayed text; an unknown name fails the test.
	 */
	static int row(String name) {
		for (int row = 0; row < table.rowCount(); row++) {
			if (name.equals(((SearchResult) table.item(row, 0).data(SearchWidget.SEARCH_RESULT_ROLE)).getName())) {
				return row;
			}
		}
		throw new AssertionError("no result " + name);
	}

	/** Selects the rows of the named results and asks for the context menu. */
	static QMenu contextMenu(String... names) throws Exception {
		// Cleared first, so rows selected by an earlier call don't stay in the selection.
		table.selectionModel().clearSelection();
		for (String name : names) {
			// The Select and Rows flags add the whole row of each named result to the selection.
			table.selectionModel().select(table.model().index(row(name), 0),
					new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.Select, QItemSelectionModel.SelectionFlag.Rows));
		}
		// Emitting the signal runs the table's context-menu handling without a real right-click;
		// the menu is then read from the results widget's contextMenu field.
		table.customContextMenuRequested.emit(new QPoint(5, 5));
		return field(results, "contextMenu");
	}

	static QAction action(QMenu menu, DisplayMessageService.Bundle bundle, String key) {
		// Matching on the text from the given bundle and key keeps the lookup in step with the
		// displayed language; no match fails the test.
		String text = DisplayMessageService.getString(bundle, key);
		for (QAction action : menu.actions()) {
			if (text.equals(action.text())) {
				return action;
			}
		}
		throw new AssertionError("no " + text + " in the menu");
	}

	/**
	 * A set, so file order and duplicates play no part in the comparisons.
	 */
	static Set<String> fileNames(FileDownloadContent content) {
		Set<String> names = new HashSet<String>();
		for (FileDownloadFile file : content.getFiles()) {
			names.add(file.getName());
		}
		return names;
	}

	@Test
	public void downloadSeveralAndFetchJoinDownload() throws Exception {
		// Copy-on-write, so the wait loop can iterate while the subscriber appends.
		final List<IndexedFileDownloadJob> finished = new CopyOnWriteArrayList<IndexedFileDownloadJob>();
		EventSubscriber<JobCompletedEvent> subscriber = new EventSubscriber<JobCompletedEvent>() {
			public void onEvent(JobCompletedEvent event) {
				if (event.getJob() instanceof IndexedFileDownloadJob) {
					finished.add((IndexedFileDownloadJob) event.getJob());
				}
			}
		};
		// A strong subscription keeps the anonymous subscriber from being dropped while
		// unreferenced; the finally block removes it so it does not outlive this test.
		EventMaster.get().subscribeStrongly(JobCompletedEvent.class, subscriber);
		try {
			final List<String> names = Arrays.asList("Mimo holiday photos", "Mimo holiday soundtrack");
			action(contextMenu("Mimo holiday photos", "Mimo holiday soundtrack"), DisplayMessageService.Bundle.SEARCH,
					"downloadAllAssociatedContent").trigger();
			// each row gets its own job, named after its result
			assertTrue(waitFor(30, new Callable<Boolean>() {
				public Boolean call() {
					for (String name : names) {
						// A row has its job once DOWNLOAD_FILE_JOB_ROLE holds a non-null value.
						if (table.item(row(name), 0).data(SearchWidget.DOWNLOAD_FILE_JOB_ROLE) == null) {
							return false;
						}
					}
					return true;
				}
			}));
			for (String name : names) {
				assertEquals(name, ((FileDownloadJob) table.item(row(name), 0).data(SearchWidget.DOWNLOAD_FILE_JOB_ROLE)).getDisplayName());
			}

			// one job joins the files of both results, and the Downloads tab opens
			action(contextMenu("Mimo holiday photos", "Mimo holiday soundtrack"), DisplayMessageService.Bundle.GLOBAL, "joinAndDownload").trigger();
			// The joined job is recognized by its exact file set: the three photos of one result
			// together with the soundtrack of the other.
			final Set<String> joined = new HashSet<String>(Arrays.asList("mimo-holiday-1.jpg", "mimo-holiday-2.jpg", "mimo-holiday-3.jpg",
					"mimo-holiday-soundtrack.mp3"));
			assertTrue(waitFor(60, new Callable<Boolean>() {
				public Boolean call() {
					// Scans every finished indexed job, including those of the first step, for one
					// whose files equal that set exactly.
					for (IndexedFileDownloadJob job : finished) {
						if (fileNames(job.getFileDownloadContent()).equals(joined)) {
							return true;
						}
					}
					return false;
				}
			}));
			// Exactly one tab titled with the localized downloads title must be open.
			assertTrue(Browser.getInstance().getMainWindow().getMainTabComponent().getTabsForName(
					DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "downloadsPanelTabTitle")).size() == 1);
		} finally {
			EventMaster.get().unsubscribe(JobCompletedEvent.class, subscriber);
		}
	}

	@Test
	public void copyNzbAndSubscribeToTheResultsGroup() throws Exception {
		// Emptied first, so the wait below passes only on text put there by the action.
		QApplication.clipboard().setText("");
		QMenu menu = contextMenu("Mimo holiday video");
		action(menu, DisplayMessageService.Bundle.GLOBAL, "copyNzbToClipboard").trigger();
		assertTrue(waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return QApplication.clipboard().text().length() > 0;
			}
		}));
		// The copied text is parsed back as NZB to check which files it names.
		FileDownloadContent content = NzbParser.parseNzb(QApplication.clipboard().text());
		assertEquals(new HashSet<String>(Arrays.asList("mimo-holiday.avi", "mimo-holiday.par2")), fileNames(content));

		// The same menu, still built for the video row, is reused to subscribe to that result's
		// group.
		action(menu, DisplayMessageService.Bundle.NEWSGROUP, "subscribeToNewsgroup").trigger();
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				for (Subscription subscription : CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions()) {
					if (MimoTestEngine.BINARY_GROUP.equals(subscription.getNewsgroupName())) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void clickOnAGroupInItsColumnOpensTheGroup() throws Exception {
		SearchWidget search = SearchResultsTest.mimoSearch("release notes", 1);
		QTableWidget resultsTable = search.getSearchResultsTable();
		// the first group name of the row, as the mouse moves onto it and presses
		int x = resultsTable.columnViewportPosition(6) + 5 + 2;
		int y = 0;
		// Moves down one pixel at a time until the point hits a cell of row 0; indexAt gives null
		// where there is no cell.
		while (resultsTable.indexAt(new QPoint(x, y)) == null || resultsTable.indexAt(new QPoint(x, y)).row() != 0) {
			y++;
		}
		QModelIndex cell = resultsTable.indexAt(new QPoint(x, y));
		assertEquals(6, cell.column());
		// Sends a move and then a press at that point, in the order a real click would reach the
		// table.
		for (QEvent.Type type : new QEvent.Type[] { QEvent.Type.MouseMove, QEvent.Type.MouseButtonPress }) {
			QCoreApplication.sendEvent(resultsTable, new QMouseEvent(type, new QPoint(x, y), Qt.MouseButton.LeftButton,
					new Qt.MouseButtons(Qt.MouseButton.LeftButton), new Qt.KeyboardModifiers(0)));
		}
		assertTrue(waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return currentTab().getBodyComponent() instanceof ContentThreadPanelWidget;
			}
		}));
		assertEquals("alt.mimo.test", Browser.getInstance().getMainWindow().getMainTabComponent().getTabWidget()
				.tabText(Browser.getInstance().getMainWindow().getMainTabComponent().getTabWidget().currentIndex()));
	}
}
