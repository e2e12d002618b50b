/*
 * Tests the results table of the main search provider against a local HTTP search server started
 * before the desktop. mimoSearch, also used by SearchResultsActionsTest, submits a search, records
 * the SearchWidget shown just after, and waits until the tab shows a different one with at least
 * the given number of rows. One test checks that a 260-row result fills the table, sorts by
 * subject and narrows with the image filter; the other downloads a freshly posted file from a
 * result and compares its bytes.
 */
package com.valtanix.browser.desktop.search;

import static com.valtanix.browser.desktop.BehindTheGate.currentTab;
import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QTableWidget;
import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.filter.FilterToolBar;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;

import standin.ValtaNixSearchServer;

/** The search results tab: the table, the filter panel and downloads of results. */
public class SearchResultsTest {

	private static final List<HttpServer> servers = new ArrayList<HttpServer>();

	@BeforeClass
	public static void startDesktop() throws Exception {
		MimoTestEngine.freshHome();
		servers.add(ValtaNixSearchServer.start(SearchBarTest.port("searchProvider.valtanix.searchQueryUrl")));
		BehindTheGate.startOnTestEngine();
	}

	@AfterClass
	public static void stopServers() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	static SearchWidget mimoSearch(String text, final int rows) throws Exception {
		SearchBarTest.search("searchBarGfSearchButton", text);
		final SearchWidget previous = currentTab().getBodyComponent() instanceof SearchWidget ? (SearchWidget) currentTab().getBodyComponent() : null;
		assertTrue(waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return currentTab().getBodyComponent() instanceof SearchWidget && currentTab().getBodyComponent() != previous
						&& ((SearchWidget) currentTab().getBodyComponent()).getSearchResultsTable().rowCount() >= rows;
			}
		}));
		return (SearchWidget) currentTab().getBodyComponent();
	}

	@Test
	public void tableFillsAsPagesArriveAndTheFilterNarrowsIt() throws Exception {
		SearchWidget bulk = mimoSearch("bulk", 260);
		QTableWidget table = bulk.getSearchResultsTable();
		// The table must hold exactly 260 rows in 7 columns, with Subject as the header of column
		// 2.
		assertEquals(260, table.rowCount());
		assertEquals(7, table.columnCount());
		assertEquals("Subject", table.horizontalHeaderItem(2).text());
		// The result stored on the subject cell is the one whose name that cell shows.
		SearchResult first = (SearchResult) table.item(0, 2).data(SearchWidget.SEARCH_RESULT_ROLE);
		assertEquals(first.getName(), table.item(0, 2).text());
		// sorted by subject, A comes before Z, ignoring case and punctuation
		table.sortByColumn(2, Qt.SortOrder.AscendingOrder);
		for (int row = 1; row < table.rowCount(); row++) {
			// subjectKey keeps only ASCII letters and digits, so "A-b.c" compares as "Abc", and
			// compareToIgnoreCase then ignores case.
			assertTrue(subjectKey(table, row - 1).compareToIgnoreCase(subjectKey(table, row)) <= 0);
		}

		final SearchWidget holiday = mimoSearch("holiday", 5);
		// The unfiltered count, the bound the filtered table must fall below.
		final int all = holiday.getSearchResultsTable().rowCount();
		FilterToolBar filterBar = BehindTheGate.find(holiday, FilterToolBar.class, null);
		QAbstractButton imageButton = field(filterBar, "imageButton");
		imageButton.click();
		// After the image button is clicked, some rows must remain but fewer than all.
		assertTrue(waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				int rows = holiday.getSearchResultsTable().rowCount();
				return rows > 0 && rows < all;
			}
		}));
		for (int row = 0; row < holiday.getSearchResultsTable().rowCount(); row++) {
			// Role 0 is Qt's display role, the type text shown in column 1; no remaining row may
			// read IMAGE.
			assertTrue(!"IMAGE".equals(String.valueOf(holiday.getSearchResultsTable().item(row, 1).data(0))));
		}
	}

	private static String subjectKey(QTableWidget table, int row) {
		return table.item(row, 2).text().replaceAll("[^a-zA-Z0-9]", "");
	}

	@Test
	public void downloadOfAResultRunsItsJob() throws Exception {
		// Posts the catalogue file first and keeps its bytes for the final comparison.
		byte[] data = MimoTestEngine.postSearchCatalogueFile();

		final SearchWidget results = mimoSearch("search test post", 1);
		final QTableWidget table = results.getSearchResultsTable();
		// Emitting cellClicked on the delegate column of row 0 starts that result's download as a
		// click there would.
		table.cellClicked.emit(0, SearchWidget.SEARCH_RESULT_DELEGATE_COLUMN);
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				FileDownloadJob job = (FileDownloadJob) table.item(0, 0).data(SearchWidget.DOWNLOAD_FILE_JOB_ROLE);
				return job != null && job.isComplete();
			}
		}));
		FileDownloadJob job = (FileDownloadJob) table.item(0, 0).data(SearchWidget.DOWNLOAD_FILE_JOB_ROLE);
		assertTrue(job.isSuccess());
		// The file is written under its posted name to the binary group's output folder and must
		// match the posted bytes exactly.
		assertArrayEquals(data, FileUtils.readFileToByteArray(new File(MimoTestEngine.outputDir(MimoTestEngine.BINARY_GROUP), "mimo-search-1.txt")));
	}
}
