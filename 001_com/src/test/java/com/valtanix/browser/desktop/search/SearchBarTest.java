/*
 * Exercises the search bar of the current tab against local HTTP search servers. The class setup
 * reads each provider's query URL from AppProperties, starts an HttpServer on that URL's port, and
 * only then starts the desktop, so the first search already finds a server listening. The search
 * helper picks a type button, enters the text and presses Search; tests then poll the tab's body
 * component until the expected widget with rows appears, and check the stored search history
 * through the tidbits service. search and port are also used by the other search test classes.
 */
package com.valtanix.browser.desktop.search;

import static com.valtanix.browser.desktop.BehindTheGate.currentTab;
import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.find;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QToolButton;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.search.nzbindex.NzbIndexSearchProvider;
import com.valtanix.browser.content.search.valtanix.ValtaNixSearchProvider;
import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.newsgroup.NewsgroupListModel;
import com.valtanix.browser.desktop.newsgroup.NewsgroupListPanelWidget;
import com.valtanix.browser.tidbits.SearchHistoryImpl;
import com.valtanix.common.util.AppProperties;
import com.valtanix.testsupport.MimoTestEngine;

import standin.NzbIndexServer;
import standin.ValtaNixSearchServer;

/** The search bar of a tab: each search type, and the search history. */
public class SearchBarTest {

	/**
	 * Servers started for this class, all stopped after the last test.
	 */
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();

	@BeforeClass
	public static void startDesktop() throws Exception {
		MimoTestEngine.freshHome();
		servers.add(NzbIndexServer.start(port("searchProvider.nzbIndex.searchQueryUrl")));
		servers.add(ValtaNixSearchServer.start(port("searchProvider.valtanix.searchQueryUrl")));
		BehindTheGate.startOnTestEngine();
	}

	@AfterClass
	public static void stopServers() {
		for (HttpServer server : servers) {
			// A delay of 0 stops at once, without waiting for open exchanges to finish.
			server.stop(0);
		}
	}

	static int port(String urlKey) throws IOException {
		// The port of the configured URL; URL.getPort gives -1 when the URL names no port
		// explicitly.
		return new URL(AppProperties.getInstance().getProperty(urlKey)).getPort();
	}

	/** Types the text into the current tab's search bar with the given type button and presses Search. */
	static void search(String typeButton, String text) {
		// The type button is clicked before the text is set, so the search runs with that type;
		// the combo's edit text is set directly rather than typed.
		find(currentTab(), QPushButton.class, typeButton).click();
		find(currentTab(), QComboBox.class, "searchBarEntryComboBox").setEditText(text);
		find(currentTab(), QToolButton.class, "searchButton").click();
	}

	@Test
	public void groupSearchOpensTheFilteredGroupList() throws Exception {
		search("searchBarFindGroupButton", "binaries.mimo");
		// The failure message includes the body component, showing what the tab held instead.
		assertTrue("body " + currentTab().getBodyComponent(), waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return currentTab().getBodyComponent() instanceof NewsgroupListPanelWidget
						&& ((NewsgroupListPanelWidget) currentTab().getBodyComponent()).getModel().rowCount() > 0;
			}
		}));
		NewsgroupListModel model = ((NewsgroupListPanelWidget) currentTab().getBodyComponent()).getModel();
		// Every listed group must contain the search text, showing the list is filtered rather
		// than complete.
		for (int row = 0; row < model.rowCount(); row++) {
			assertTrue(model.getNewsgroup(row).getName().contains("binaries.mimo"));
		}
		assertTrue(history().contains("binaries.mimo"));
	}

	@Test
	public void partnerSearchesPutASearchWidgetInTheTab() throws Exception {
		search("searchBarGfSearchButton", "holiday");
		// null as previous accepts any search widget that has rows.
		SearchWidget mimo = waitForSearchWidget(null);
		assertTrue(field(mimo, "searchProvider") instanceof ValtaNixSearchProvider);
		search("searchBarNzbIndexSearchButton", "manual");
		// Passing the first widget makes the wait ignore it until the tab body is replaced by a
		// new one.
		SearchWidget nzbIndex = waitForSearchWidget(mimo);
		assertTrue(field(nzbIndex, "searchProvider") instanceof NzbIndexSearchProvider);
		// The current tab's title is the search term of the last search.
		assertEquals("manual", Browser.getInstance().getMainWindow().getMainTabComponent().getTabWidget()
				.tabText(Browser.getInstance().getMainWindow().getMainTabComponent().getTabWidget().currentIndex()));
		assertTrue(history().contains("holiday"));
		assertTrue(history().contains("manual"));
		// the history combo of a new tab's search bar offers the terms
		QComboBox combo = find(new SearchBar(), QComboBox.class, "searchBarEntryComboBox");
		assertTrue(combo.findText("holiday") >= 0);
	}

	static SearchWidget waitForSearchWidget(final SearchWidget previous) throws Exception {
		assertTrue("body " + currentTab().getBodyComponent(), waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return currentTab().getBodyComponent() instanceof SearchWidget
						&& currentTab().getBodyComponent() != previous
						&& ((SearchWidget) currentTab().getBodyComponent()).getSearchResultsTable().rowCount() > 0;
			}
		}));
		return (SearchWidget) currentTab().getBodyComponent();
	}

	static List<String> history() {
		List<String> terms = new ArrayList<String>();
		for (SearchHistoryImpl h : CoreServicesProviderImpl.get().getTidBitsService().retrieveSearchHistory()) {
			terms.add(h.getSearchString());
		}
		return terms;
	}
}
