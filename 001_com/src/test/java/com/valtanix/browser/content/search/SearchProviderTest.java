/*
 * Runs both search providers against local HTTP servers bound to the ports of their configured
 * URLs, so each provider's own request, paging and parsing code is exercised. Each test adds the
 * servers it starts to a shared list, which the @After method stops so the next test can bind the
 * same ports. A search goes through search(): it gives performSearch a fresh Results callback and
 * reads it once the call returns. The tests then check the collected ids, the page count, the
 * expected total and the completion flag. filter() builds the DefaultSearchFilter.
 */
package com.valtanix.browser.content.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.SimpleFileDownloadContent;
import com.valtanix.browser.content.nzb.NzbParser;
import com.valtanix.browser.content.search.nzbindex.NzbIndexSearchProvider;
import com.valtanix.browser.content.search.provider.NzbCallback;
import com.valtanix.browser.content.search.provider.SearchProvider;
import com.valtanix.browser.content.search.provider.SearchProviderException;
import com.valtanix.browser.content.search.provider.SearchRequestException;
import com.valtanix.browser.content.search.provider.SearchResultsCallback;
import com.valtanix.browser.content.search.valtanix.ValtaNixSearchProvider;
import com.valtanix.common.filter.DefaultSearchFilter;
import com.valtanix.common.filter.NumericFilter.LimitType;
import com.valtanix.common.util.AppProperties;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobState;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.NzbIndexServer;
import standin.ValtaNixSearchServer;

/**
 * Searches through both providers against the search stand-ins, started on the ports of the
 * configured URLs; the catalogue is stubs/src/main/resources/standin/search-catalogue.json.
 */
public class SearchProviderTest {

	/**
	 * Shared by each test and stopTheServers; a server left out of it would keep its port bound
	 * for the following tests.
	 */
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	@BeforeClass
	public static void freshHome() throws IOException {
		// Runs once, before any test, so the providers and engine read their settings from a new
		// data folder.
		MimoTestEngine.freshHome();
	}

	@After
	public void stopServers() {
		for (HttpServer server : servers) {
			// Stops without waiting for open exchanges. Two tests bind the same search port, so a
			// server left running would make the next HttpServer.create fail.
			server.stop(0);
		}
	}

	@Test
	public void nzbIndexSearchesWithFiltersAndPages() throws Exception {
		// The provider takes its URL from AppProperties, so the server must sit on that URL's port
		// for the request to reach it.
		servers.add(NzbIndexServer.start(port("searchProvider.nzbIndex.searchQueryUrl")));
		SearchProvider provider = new NzbIndexSearchProvider(null);

		DefaultSearchFilter filter = filter("mimo holiday", 30, 5, LimitType.MIN);
		filter.getVideoToggleFilterCondition().setValue(false);
		// List equality also checks order, so the provider must keep the order the server returns:
		// the filter allows at most 30 days, at least 5 MB and no video.
		assertEquals(Arrays.asList("mimo-search-3", "mimo-search-4"), search(provider, filter).ids);
		// 8 in the UI's unit 0 is 8 MB, not 8 bytes
		assertEquals(Arrays.asList("mimo-search-3"), search(provider, filter("holiday", null, 8, LimitType.MAX)).ids);

		// Bulk results are delivered in pages: pages counts onSearchResults calls, and the HashSet
		// size of 260 shows no id came twice across pages.
		Results bulk = search(provider, filter("bulk", null, null, null));
		assertEquals(260, bulk.expected);
		assertEquals(2, bulk.pages);
		assertEquals(260, new HashSet<String>(bulk.ids).size());
		assertTrue(bulk.completed);
	}

	@Test
	public void valtaNixSearchesWithFiltersAndPages() throws Exception {
		servers.add(ValtaNixSearchServer.start(port("searchProvider.valtanix.searchQueryUrl")));
		SearchProvider provider = new ValtaNixSearchProvider(null);

		// With at most 30 days and at most 8 MB in unit 0, only mimo-search-3 matches holiday
		// here.
		assertEquals(Arrays.asList("mimo-search-3"), search(provider, filter("holiday", 30, 8, LimitType.MAX)).ids);
		DefaultSearchFilter gigabyte = filter(null, null, 1, LimitType.MIN);
		// Must follow filter(), which sets unit 0; without it the limit would stay at 1 in unit 0.
		gigabyte.getSizeFilterCondition().setUnitSequence(1);
		assertEquals(Arrays.asList("mimo-search-10"), search(provider, gigabyte).ids);

		Results bulk = search(provider, filter("bulk", null, null, null));
		assertEquals(260, bulk.expected);
		// The same 260 results come in 3 pages here against 2 for the other provider, so the page
		// counts are set by each provider.
		assertEquals(3, bulk.pages);
		assertEquals(260, new HashSet<String>(bulk.ids).size());
		assertTrue(bulk.completed);
	}

	@Test
	public void errorStatusAndBadJsonEndTheSearch() throws Exception {
		// The first server fails with status 500. The second returns status 200 but an HTML body,
		// so only its parsing can fail.
		servers.add(answering(port("searchProvider.nzbIndex.searchQueryUrl"), 500, "Internal error"));
		servers.add(answering(port("searchProvider.valtanix.searchQueryUrl"), 200, "<html>not JSON</html>"));
		// One callback serves both failing searches, so the final check covers both.
		Results results = new Results();
		try {
			new NzbIndexSearchProvider(null).performSearch(filter("holiday", null, null, null), results);
			fail("an error status must end the search");
		} catch (SearchRequestException e) {
			// SearchRequestException carries the HTTP response, and its status line holds the
			// server's 500.
			assertEquals(500, e.getResponse().getStatusLine().getStatusCode());
		}
		try {
			new ValtaNixSearchProvider(null).performSearch(filter("holiday", null, null, null), results);
			fail("bad JSON must end the search");
		} catch (SearchProviderException e) {
			// A bad body raises a SearchProviderException that is not the request subtype, which
			// keeps parse failures apart from HTTP status failures.
			assertFalse(e instanceof SearchRequestException);
		}
		// Neither failing search may call searchCompleted.
		assertFalse(results.completed);
	}

	@Test
	public void fetchedNzbOfAResultParses() throws Exception {
		// Only the NZB URL ports get servers, yet the loop also searches first. The test therefore
		// passes only if each provider's search URL names the same port.
		servers.add(NzbIndexServer.start(port("searchProvider.nzbIndex.nzbGenerationUrl")));
		servers.add(ValtaNixSearchServer.start(port("searchProvider.valtanix.nzbGenerationUrl")));
		for (SearchProvider provider : new SearchProvider[] { new NzbIndexSearchProvider(null),
				new ValtaNixSearchProvider(null) }) {
			SearchResult result = search(provider, filter("search test post", null, null, null)).results.get(0);
			// Slot 0 takes the NZB text and slot 1 an error message. An array lets the anonymous
			// callback write to a final local.
			final String[] answer = new String[2];
			// The asserts read answer as soon as fetchNzb returns, so the callback must have run
			// by then.
			provider.fetchNzb(result, new NzbCallback() {
				public void onNzb(String nzb) {
					answer[0] = nzb;
				}

				public void onException(String message) {
					answer[1] = message;
				}
			});
			// A null message means onException was not called, so answer[0] holds the NZB to
			// parse.
			assertNull(answer[1]);
			SimpleFileDownloadContent content = NzbParser.parseNzb(answer[0]);
			assertEquals("alt.binaries.mimo.test", content.getNewsgroupName());
			FileDownloadFile file = content.getFiles().get(0);
			assertEquals("mimo-search-1.txt", file.getName());
			assertEquals(2, file.getParts().size());
			assertEquals("<mimo-search-1.part2@mimo.test>", file.getParts().get(1).getMessageId());
		}
	}

	@Test
	public void fetchedNzbOfAResultDownloadsThroughTheEngine() throws Exception {
		// The bytes returned here are compared at the end with the file the engine writes.
		byte[] data = MimoTestEngine.postSearchCatalogueFile();
		servers.add(NzbIndexServer.start(port("searchProvider.nzbIndex.searchQueryUrl")));
		SearchProvider provider = new NzbIndexSearchProvider(null);
		SearchResult result = search(provider, filter("search test post", null, null, null)).results.get(0);
		final String[] answer = new String[2];
		// as the search tab fetches it, through the content service
		MimoTestEngine.start().getContentService().fetchNzb(result, provider, new NzbCallback() {
			public void onNzb(String nzb) {
				answer[0] = nzb;
			}

			public void onException(String message) {
				answer[1] = message;
			}
		});
		assertNull(answer[1]);

		// The NZB text fetched through the content service is downloaded by the engine under the
		// result's name.
		ActiveJob job = MimoTestEngine.download(answer[0].getBytes(), result.getName(), 120);

		assertEquals(JobState.COMPLETE_SUCCESS, job.getState());
		// The file is expected under the output folder of the binary group with the name from the
		// NZB.
		assertArrayEquals(data, FileUtils.readFileToByteArray(
				new File(MimoTestEngine.outputDir(MimoTestEngine.BINARY_GROUP), "mimo-search-1.txt")));
	}

	private static int port(String urlKey) throws IOException {
		// URL.getPort gives -1 when the URL names no port, which HttpServer.create would reject.
		return new URL(AppProperties.getInstance().getProperty(urlKey)).getPort();
	}

	/**
	 * A null argument leaves that condition unset; the age limit is always a maximum, and
	 * sizeLimit is used only together with megabytes.
	 */
	private static DefaultSearchFilter filter(String text, Integer maxAgeDays, Integer megabytes, LimitType sizeLimit) {
		DefaultSearchFilter filter = new DefaultSearchFilter();
		filter.getKeyWordFilterCondition().setKeywordsFromSearchText(text);
		if (maxAgeDays != null) {
			filter.getAgeFilterCondition().setValue(maxAgeDays);
			filter.getAgeFilterCondition().setLimitType(LimitType.MAX);
		}
		if (megabytes != null) {
			filter.getSizeFilterCondition().setValue(megabytes);
			// Unit 0 is megabytes, as the size test above relies on.
			filter.getSizeFilterCondition().setUnitSequence(0);
			filter.getSizeFilterCondition().setLimitType(sizeLimit);
		}
		return filter;
	}

	private static Results search(SearchProvider provider, DefaultSearchFilter filter) throws Exception {
		Results results = new Results();
		provider.performSearch(filter, results);
		return results;
	}

	/** A server that answers every request with the given status and body. */
	private static HttpServer answering(int port, final int status, final String body) throws IOException {
		// Binds to localhost on the given port; a backlog of 0 lets HttpServer use the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The length sent is the byte count, which must match what is written or the
				// exchange breaks.
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				// Closing the body stream completes the exchange.
				out.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Records what a provider reports so the tests can read it after performSearch returns.
	 */
	private static class Results implements SearchResultsCallback {
		final List<SearchResult> results = new ArrayList<SearchResult>();
		final List<String> ids = new ArrayList<String>();
		long expected;
		int pages;
		boolean completed;

		public void onSearchResults(List<SearchResult> searchResults) {
			// One call per page delivered, so pages counts pages, while results and ids keep their
			// arrival order.
			pages++;
			results.addAll(searchResults);
			for (SearchResult result : searchResults) {
				ids.add(result.getId());
			}
		}

		public void setExpectedResultCount(long resultsCount) {
			// Overwritten on each call, so the last value reported wins.
			expected = resultsCount;
		}

		public void searchCompleted() {
			completed = true;
		}
	}
}
