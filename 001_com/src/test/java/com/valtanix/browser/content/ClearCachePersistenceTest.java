/*
 * Gives two newsgroups an overview range, a message row and a node. It then clears the cache for
 * one group, then for all, and checks which groups still count as cached and which overview ranges
 * remain. Both clears follow the same order: the content service first, then the node DAO.
 */
package com.valtanix.browser.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.PersistenceTestContext;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.OverviewRange;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ClearCachePersistenceTest {

	private static CoreServicesProviderImpl core;

	@BeforeClass
	public static void startOnFreshDataFolder() throws Exception {
		core = PersistenceTestContext.start();
	}

	@Test
	public void cacheIsClearedForOneNewsgroupAndForAll() {
		JdbcTemplate db = PersistenceTestContext.jdbc();
		for (String group : new String[] {"alt.one", "alt.two"}) {
			// Each group gets the range 1 to 10, which the checks below expect to be either
			// removed or kept.
			Newsgroup newsgroup = new Newsgroup(group, 10, 1, 10, new Date());
			newsgroup.addOverviewRange(new OverviewRange(1, 10));
			core.getNewsgroupService().saveNewsgroups(Arrays.asList(newsgroup));
			// The message row is written straight through JDBC, so the content side also has data
			// to clear.
			db.update("insert into Message (messageId, newsgroupName, subject) values (?, ?, ?)", "<1@" + group + ">", group, "hello");
			core.getNodeDao().save(new Node("hello", new Date(), ContentType.MESSAGE, group, "hello", "poster", null, 10L, 1L));
		}
		assertEquals(new HashSet<String>(Arrays.asList("alt.one", "alt.two")),
				new HashSet<String>(core.getNewsgroupService().getNewsgroupNamesInCache()));

		// As the Clear newsgroup cache tool does.
		core.getContentService().clearCacheForNewsgroup("alt.one");
		core.getNodeDao().clearNodesForNewsgroup("alt.one");
		// alt.one is still found as a newsgroup but has no ranges, while alt.two keeps its single
		// range.
		assertEquals(Arrays.asList("alt.two"), core.getNewsgroupService().getNewsgroupNamesInCache());
		assertTrue(core.getNewsgroupService().getNewsgroup("alt.one").getOverviewRangeSet().isEmpty());
		assertEquals(1, core.getNewsgroupService().getNewsgroup("alt.two").getOverviewRangeSet().size());

		// As the Clear cache tool does.
		core.getContentService().clearCache();
		core.getNodeDao().clearAllNodes();
		assertTrue(core.getNewsgroupService().getNewsgroupNamesInCache().isEmpty());
		// Checked on the whole table, so no range row of any group may be left.
		assertEquals(0, db.queryForInt("select count(*) from OverviewRange"));
	}
}
