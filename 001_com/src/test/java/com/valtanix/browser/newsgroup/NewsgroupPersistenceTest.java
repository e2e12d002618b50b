/*
 * Checks newsgroup persistence through NewsgroupService on a data folder prepared by
 * PersistenceTestContext. The class setup publishes a system startup event before any test runs.
 * The tests save groups and read them back paged, sorted, filtered and by substring, save one
 * group alone, and check that publishing a list-updated event subscribes default favourites once
 * and that subscription folders nest into a tree. All tests share one service and its stored data
 * and set no order, so the first test measures its total against a count taken at its start.
 */
package com.valtanix.browser.newsgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.PersistenceTestContext;
import com.valtanix.common.OverviewRange;
import com.valtanix.common.filter.KeyWordFilter;
import com.valtanix.common.filter.SubstringFilter;
import com.valtanix.common.paging.Page;
import com.valtanix.common.sort.FieldSort;
import com.valtanix.common.sort.SortOrder;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewsgroupPersistenceTest {

	private static NewsgroupService service;

	@BeforeClass
	public static void startOnFreshDataFolder() throws Exception {
		CoreServicesProviderImpl core = PersistenceTestContext.start();
		service = core.getNewsgroupService();
		// As WorkEngineController.start does; the newsgroup list is still empty here.
		EventMaster.get().publish(EventFactory.buildSystemStartupEvent(null));
	}

	@Test
	public void newsgroupListIsSavedPagedSortedFilteredAndDated() {
		// Counted first because other tests may already have stored groups; for example 2 before
		// gives a total of 7 after the five saves.
		int before = service.getAllNewsgroups().size();
		Newsgroup withRange = group("comp.lang.java", 300);
		// One range from 10 to 20, whose count and high bound are checked after reading back.
		withRange.addOverviewRange(new OverviewRange(10, 20));
		service.saveNewsgroups(Arrays.asList(withRange, group("comp.binaries.misc", 500),
				group("alt.binaries.pictures", 100), group("alt.binaries.sounds", 400), group("rec.music", 200)));

		// A page from 0 with size 2 holds 2 groups, while getTotal counts every stored group.
		Page<Newsgroup> firstPage = service.getAllNewsgroups(0, 2);
		assertEquals(2, firstPage.size());
		assertEquals(before + 5, firstPage.getTotal());

		SubstringFilter keywords = new SubstringFilter();
		keywords.addKeyword("binaries");
		// Descending by estimate the three binaries groups are 500, 400 and 100; starting at 1
		// skips comp.binaries.misc and leaves sounds then pictures, while the total still counts
		// 3.
		Page<Newsgroup> binaries = service.getNewsgroupsWithConditions(filter(keywords),
				new FieldSort(NewsgroupField.ARTICLE_COUNT_ESTIMATE, SortOrder.DESCENDING), 1, 10);
		assertEquals(3, binaries.getTotal());
		assertEquals(Arrays.asList("alt.binaries.sounds", "alt.binaries.pictures"), names(binaries));

		// alt.binaries.sounds contains alt but not pict and is not returned, so a group must
		// contain every word of the substring query.
		assertEquals(Arrays.asList("alt.binaries.pictures"), names(service.getNewsgroupsBySubstring("alt pict", 0, 10)));
		assertEquals(1, service.getNewsgroup("comp.lang.java").getOverviewRangeSet().size());
		assertEquals(20, service.getNewsgroup("comp.lang.java").getOverviewRangeSet().iterator().next().getHighBound());

		// A fixed instant stored with the GMT zone must read back with the same millisecond value.
		Date refreshed = new Date(1300000000000L);
		service.setNewsgroupListLastUpdated(refreshed, TimeZone.getTimeZone("GMT"));
		assertEquals(refreshed.getTime(), service.getNewsgroupListLastUpdated().getTime());
	}

	@Test
	public void aNewNewsgroupCanBeSavedOnItsOwn() {
		service.saveNewsgroup(group("alt.test.single.save", 50));
		assertEquals(50, service.getNewsgroup("alt.test.single.save").getHighArticleIndex());
	}

	@Test
	public void subscriptionsFoldersAndDefaultFavouritesOnFirstListDownload() {
		// application.defaultFavoriteNewsgroups names alt.binaries.test and alt.test; only
		// alt.test is in the downloaded list.
		List<Newsgroup> downloaded = Arrays.asList(group("alt.test", 10), group("alt.fan", 20));
		service.saveNewsgroups(downloaded);
		// Publishing the list-updated event after saving subscribes the default favourites that
		// the list contains.
		EventMaster.get().publish(EventFactory.buildNewsgroupListUpdatedEvent(downloaded));
		assertNotNull(service.findSubscription("alt.test"));
		assertNull(service.findSubscription("alt.binaries.test"));
		// After unsubscribing, a second list update must not subscribe it again, so the defaults
		// apply only on the first download.
		service.unsubscribe(service.findSubscription("alt.test"));
		EventMaster.get().publish(EventFactory.buildNewsgroupListUpdatedEvent(downloaded));
		assertNull(service.findSubscription("alt.test"));

		// Folder 2 hangs under folder 1 through its parent id; folder 3 is removed again, leaving
		// two folders.
		SubscriptionFolder parent = folder(1L, "Fun", null);
		service.saveSubscriptionFolder(parent);
		service.saveSubscriptionFolder(folder(2L, "Fans", 1L));
		service.saveSubscriptionFolder(folder(3L, "Spare", null));
		Subscription fan = new Subscription("alt.fan");
		fan.setFolderId(2L);
		service.addSubscription(fan);
		service.removeSubscriptionFolder(folder(3L, "Spare", null));

		SubscriptionTree tree = service.buildSubscriptionTree();
		// getOrganizedSubscriptions is keyed by folder id, so with folder 3 removed it holds 1 and
		// 2.
		assertEquals(2, tree.getOrganizedSubscriptions().size());
		SubscriptionFolder fans = tree.getOrganizedSubscriptions().get(2L);
		// The child folder is listed under its parent and holds the subscription, so nothing is
		// left unorganized.
		assertEquals(Arrays.asList(fans), tree.getOrganizedSubscriptions().get(1L).getFolders());
		assertEquals(Arrays.asList(fan), fans.getSubscriptions());
		assertTrue(tree.getUnorganizedSubscriptions().isEmpty());
	}

	private static Newsgroup group(String name, long articles) {
		// Passes the article count as both the second and the fourth argument with 1 between; for
		// example rec.music with 200 gives 200, 1, 200.
		return new Newsgroup(name, articles, 1, articles, new Date());
	}

	private static SubscriptionFolder folder(Long id, String name, Long parentId) {
		SubscriptionFolder folder = new SubscriptionFolder();
		folder.setId(id);
		folder.setName(name);
		folder.setParentId(parentId);
		return folder;
	}

	private static KeyWordFilter filter(final SubstringFilter keywords) {
		// A KeyWordFilter whose only condition is the given keywords.
		return new KeyWordFilter() {
			public SubstringFilter getKeyWordFilterCondition() {
				return keywords;
			}
		};
	}

	private static List<String> names(List<Newsgroup> groups) {
		List<String> names = new ArrayList<String>();
		for (Newsgroup group : groups) {
			names.add(group.getName());
		}
		return names;
	}
}
