/*
 * Starts the real context on a fresh data folder and checks that the primary user configuration,
 * the locale and the block lists are stored and read back. The first test writes settings through
 * each update method, saves again from a reloaded copy and checks every value. The second test
 * stores block-list entries for one group, for all groups and for subscribed groups. It then saves
 * nodes in two groups and checks which subjects the root listing keeps.
 */
package com.valtanix.browser.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.PersistenceTestContext;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.NodeInfo;
import com.valtanix.browser.content.dao.NodeDao;
import com.valtanix.browser.newsgroup.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserConfigurationPersistenceTest {

	private static CoreServicesProviderImpl core;
	private static UserConfigurationService service;

	@BeforeClass
	public static void startOnFreshDataFolder() throws Exception {
		// Both tests share one database, so whatever one test stores is still there when the other
		// runs.
		core = PersistenceTestContext.start();
		service = core.getUserConfigurationService();
	}

	@Test
	public void userSettingsAndLanguageAreStoredForUserZero() {
		// The primary configuration belongs to user id 0.
		UserConfiguration config = service.getPrimary();
		assertEquals(Long.valueOf(0), config.getUserId());

		// The reload below expects these two flags back as directory-per-subject true and
		// directory-per-newsgroup false.
		config.setDownloadDir(new DownloadDirectoryImpl("/data/downloads", true, false));
		config.setTemporaryFileRootPath("/data/spool");
		service.updateDirectories(config);
		config.setUserName("Reader");
		config.setUserEmail("reader@localhost");
		service.updateIdentities(config);
		config.setAutoUnpackRar(true);
		config.setRecoverFilesAfterDownload(true);
		config.setDeleteRarPartsAfterDecode(true);
		service.updateDownloadOptions(config);

		// This save starts from a freshly loaded copy. The reload must show the new font delta
		// while keeping every value the update calls stored above.
		UserConfiguration stored = service.getPrimary();
		stored.setPreferredFontDelta(2);
		service.saveUserConfiguration(stored);
		service.savePersistedLocale(new Locale("nl", "NL"));

		UserConfiguration reloaded = service.getPrimary();
		assertEquals("/data/downloads", reloaded.getDownloadDir().getUserConfiguredTarget());
		assertTrue(reloaded.isDirectoryPerSubject());
		assertFalse(reloaded.isDirectoryPerNewsgroup());
		assertEquals("/data/spool", reloaded.getTemporaryFileRootPath());
		assertEquals("Reader", reloaded.getUserName());
		assertEquals("reader@localhost", reloaded.getUserEmail());
		assertTrue(reloaded.isAutoUnpackRar());
		assertTrue(reloaded.isRecoverFilesAfterDownload());
		assertTrue(reloaded.isDeleteRarPartsAfterDecode());
		assertEquals(2, reloaded.getPreferredFontDelta());
		assertEquals("nl", service.getPersistedLocale().getLanguage());
	}

	@Test
	public void blockListEntriesForOneAllAndSubscribedGroupsFilterListings() {
		// Replaces user 0's list with two entries; adding the third on top makes the count 3.
		service.overwriteBlockListForUserId(Arrays.asList(
				entry("spammer", BlockListEntry.AUTHOR, "alt.one"),
				entry("junk", BlockListEntry.SUBJECT, BlockListEntry.ALL_NEWSGROUPS)), 0);
		service.saveAdditionalBlockListEntry(entry("promo", BlockListEntry.SUBJECT, BlockListEntry.SUBSCRIBED_NEWSGROUPS));
		assertEquals(3, service.getBlockList().size());
		// Only alt.one is subscribed, so the subscribed-groups entry "promo" applies there but not
		// in alt.two.
		core.getNewsgroupService().addSubscription(new Subscription("alt.one"));

		NodeDao nodeDao = core.getNodeDao();
		List<Node> nodes = new ArrayList<Node>();
		for (String group : new String[] {"alt.one", "alt.two"}) {
			nodes.add(node(group, "holiday pictures", "alice"));
			nodes.add(node(group, "more pictures", "Spammer"));
			nodes.add(node(group, "JUNK offer", "bob"));
			nodes.add(node(group, "promo codes", "carol"));
		}
		nodeDao.saveNodes(nodes);

		// In alt.one every entry hides a node. "Spammer" matches "spammer" by author despite the
		// case difference, "JUNK offer" matches the all-groups entry, and "promo codes" matches
		// the subscribed entry.
		assertEquals(set("holiday pictures"), listed("alt.one", true));
		// In alt.two only the all-groups "junk" entry applies, leaving three subjects; without the
		// block list all four are listed.
		assertEquals(set("holiday pictures", "more pictures", "promo codes"), listed("alt.two", true));
		assertEquals(4, listed("alt.two", false).size());
	}

	private static Set<String> listed(String group, boolean applyBlockList) {
		Set<String> subjects = new HashSet<String>();
		// Each listed id is loaded again to read its display subject, so the result is a set of
		// subjects.
		for (NodeInfo info : core.getNodeDao().getRootNodeIdentifiersForGroup(group, NodeDao.SortColumn.DATE,
				NodeDao.SortOrder.DESC, null, applyBlockList)) {
			subjects.add(core.getNodeDao().get(info.getId()).getDisplaySubject());
		}
		return subjects;
	}

	private static Set<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}

	private static Node node(String group, String subject, String poster) {
		// Only group, subject and poster vary between nodes, and these are the values the
		// block-list filter is checked against.
		return new Node(subject, new Date(), ContentType.IMAGE, group, subject, poster, null, 100L, 1L);
	}

	private static BlockListEntry entry(String keyword, String authorOrSubject, String newsgroupName) {
		BlockListEntry entry = new BlockListEntry();
		entry.setKeyword(keyword);
		entry.setAuthorOrSubject(authorOrSubject);
		entry.setNewsgroupName(newsgroupName);
		return entry;
	}
}
