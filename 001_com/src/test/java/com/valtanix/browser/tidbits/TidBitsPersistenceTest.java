/*
 * Checks through TidBitsService that the main window size and its two flags are stored and read
 * back as an int array of width, height and flags. It also checks that search history lists the
 * newest search first, moves a repeated string to the front rather than adding it again, and keeps
 * at most 51 entries.
 */
package com.valtanix.browser.tidbits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valtanix.browser.PersistenceTestContext;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class TidBitsPersistenceTest {

	private static TidBitsService service;

	@BeforeClass
	public static void startOnFreshDataFolder() throws Exception {
		service = PersistenceTestContext.start().getTidBitsService();
	}

	@Test
	public void mainWindowSizeAndStateAreRemembered() {
		// A fresh data folder reads back 1008 x 732 with both flags 0.
		assertArrayEquals(new int[] {1008, 732, 0, 0}, service.retrieveLastSavedMainWindowSize());
		service.saveLastMainWindowSize(800, 600, false, false);
		assertArrayEquals(new int[] {800, 600, 0, 0}, service.retrieveLastSavedMainWindowSize());
		service.saveLastMainWindowSize(1200, 900, true, false);
		// With the first flag true the given size is not kept: the array holds 1008 x 732, neither
		// 1200 x 900 nor the earlier 800 x 600, and the third entry is 1.
		assertArrayEquals(new int[] {1008, 732, 1, 0}, service.retrieveLastSavedMainWindowSize());
	}

	@Test
	public void searchHistoryIsNewestFirstAndCapped() throws Exception {
		for (int i = 0; i < 55; i++) {
			service.searchPerformedWithString("search " + i);
			Thread.sleep(2);
		}
		service.searchPerformedWithString("search 10");
		List<SearchHistoryImpl> history = service.retrieveSearchHistory();
		// 55 distinct searches plus a repeat of "search 10" give 51 entries: "search 10" first,
		// then 54 down to 4 with 10 skipped, so "search 4" sits at index 50.
		assertEquals(51, history.size());
		assertEquals("search 10", history.get(0).getSearchString());
		assertEquals("search 54", history.get(1).getSearchString());
		assertEquals("search 4", history.get(50).getSearchString());
	}
}
