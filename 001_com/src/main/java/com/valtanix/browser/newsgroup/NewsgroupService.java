/*
 * Defines storing and querying newsgroups, managing subscriptions and their folders, and tracking
 * when the newsgroup list was last refreshed. Being an EventSource, an implementation can serve as
 * the source of the newsgroup events. Queries return either full lists or pages from a start index
 * and page size, filtered by a keyword filter with a sort or by a name substring. The interface
 * also yields an overview range to fetch for a newsgroup given a count, and exposes the sampled
 * trend data service.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.browser.newsgroup.trend.SampledDataService;
import com.valtanix.common.OverviewRange;
import com.valtanix.common.event.EventSource;
import com.valtanix.common.filter.KeyWordFilter;
import com.valtanix.common.paging.Page;
import com.valtanix.common.sort.Sort;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public interface NewsgroupService extends EventSource {
	public void saveNewsgroup(Newsgroup newNewsgroup);
	
	public Newsgroup getNewsgroup(String name);
	
	public List<Newsgroup> getAllNewsgroups();
	
	public Page<Newsgroup> getAllNewsgroups(int startIndex, int pageSize);
	
	public Page<Newsgroup> getNewsgroupsWithConditions(
		KeyWordFilter filter,
		Sort sort,
		int startIndex,
		int pageSize);
	
	public Page<Newsgroup> getNewsgroupsBySubstring(String substring, int startRow, int pageSize);

	public void sampleNewsgroup(Newsgroup newsgroupToSample);

	public SubscriptionTree buildSubscriptionTree();

	public List<Subscription> findAllSubscriptions();

	public Subscription findSubscription(String subscriptionIdentifier);

	public void addSubscription(Subscription subscription);

	public void unsubscribe(Subscription subscription);

	public void saveSubscriptionFolder(SubscriptionFolder subscriptionFolder);

	public void removeSubscriptionFolder(SubscriptionFolder subscriptionFolder);
	
	public void saveNewsgroups(List<Newsgroup> loadedNewsgroups);
	
	public List<String> getNewsgroupNamesInCache();
	
	public OverviewRange getDefaultFetchRange(Newsgroup newsgroupToFetch, long fetchCount); 
	
	public void updateNewsgroups(List<Newsgroup> newNewsgroups);
	
	public Date setNewsgroupListLastUpdated(Date nntpServerTime, TimeZone timeZone);

	public Date getNewsgroupListLastUpdated();
	
	public SampledDataService getSampledDataService();
}
