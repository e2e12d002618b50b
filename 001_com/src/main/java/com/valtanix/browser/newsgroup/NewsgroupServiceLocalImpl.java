/*
 * Serves newsgroups, subscriptions and subscription folders, storing them through three injected
 * DAOs. Changes are reported two ways: to listeners registered through the local event support,
 * and to the application-wide EventMaster. Each paged query returns a Page whose Pager reruns the
 * same query with the same filters, so callers can move between pages. The setters must wire the
 * DAOs before any call. The startup event records whether the newsgroup store is empty, and the
 * next newsgroup-list update then subscribes the configured default favorites.
 * getDefaultFetchRange works out which article numbers to fetch next from the ranges a group
 * already holds.
 */
package com.valtanix.browser.newsgroup;

import com.valtanix.browser.newsgroup.dao.NewsgroupDAO;
import com.valtanix.browser.newsgroup.dao.SubscriptionDAO;
import com.valtanix.browser.newsgroup.dao.SubscriptionFolderDAO;
import com.valtanix.browser.newsgroup.trend.SampledDataService;
import com.valtanix.browser.task.TaskService;
import com.valtanix.common.OverviewRange;
import com.valtanix.common.OverviewRangeSet;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;
import com.valtanix.common.filter.KeyWordFilter;
import com.valtanix.common.paging.Page;
import com.valtanix.common.paging.Pager;
import com.valtanix.common.sort.Sort;
import com.valtanix.common.util.AppProperties;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.SystemStartupEvent;
import com.valtanix.workengine.event.events.nntp.NewsgroupListUpdatedEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class NewsgroupServiceLocalImpl implements NewsgroupService 
{
	
	private static final Logger log = Logger.getLogger(NewsgroupServiceLocalImpl.class);

	/**
	 * Default event support. setEventSupport can swap it, and after a swap raiseEvent reaches only
	 * listeners registered on the new instance.
	 */
	private EventSupport eventSupport = new SimpleEventSupport();
	private TaskService taskService;
	private SampledDataService sampledDataService;
	private NewsgroupDAO dao;
	private SubscriptionFolderDAO subscriptionFolderDao;
	private SubscriptionDAO subscriptionDao;
	/** Flag for whether we need to check for and populate default favorite newsgroups */
	private volatile boolean doInitialSubscription;
	
	public NewsgroupServiceLocalImpl() 
	{
		// Registers the @EventSubscriber methods below with the EventBus, so onSystemStartupEvent
		// and newsgroupListChangedEventHandler run when those events are published.
		AnnotationProcessor.process(this);
	}

	public void saveNewsgroup(final Newsgroup newsgroup) 
	{
		// The stored copy is read only to compare high article indexes. An incoming newsgroup with
		// a lower high index is logged as an error, yet the merge below still runs.
		final Newsgroup oldNewsgroup = dao.find(newsgroup.getName());
		
		if (oldNewsgroup != null && newsgroup.getHighArticleIndex() < oldNewsgroup.getHighArticleIndex())
		{
			log.error(String.format("Trying to overwrite %s with %s", oldNewsgroup, newsgroup));
		}
			
		// Holds the instance's monitor during the merge, so code that locks the same newsgroup
		// cannot change it while it is being written.
		synchronized(newsgroup)
		{
			dao.merge(newsgroup);
		}
	}
	
	public void saveNewsgroups(final List<Newsgroup> newsgroups)
	{
		// Batch merge with no high-index check and no synchronisation, unlike saveNewsgroup.
		dao.mergeBatch(newsgroups);
	}

	public void updateNewsgroups(final List<Newsgroup> newsgroups) {
		dao.updateBatch(newsgroups);		
	}
	
	public Newsgroup getNewsgroup(final String newsgroupName)
	{
		return dao.find(newsgroupName);
	}

	public Page<Newsgroup> getNewsgroupsBySubstring(final String groupNameSubstring, final int pageIndex, final int pageSize) 
	{
		final Page<Newsgroup> page = dao.findBySubstring(groupNameSubstring, pageIndex, pageSize);
		// The Pager is bound to the same substring, so asking it for another page index reruns
		// this search.
		page.setPager(new Pager<Newsgroup>() {
			public Page<Newsgroup> getPage(final int pageIndex, final int pageSize) {
				return getNewsgroupsBySubstring(groupNameSubstring, pageIndex, pageSize);
			}
		});
		return page;
	}
	
	public List<Newsgroup> getAllNewsgroups() {
		// Asks for one page starting at index 0 with size Integer.MAX_VALUE, so every stored
		// newsgroup comes back in a single list.
		return dao.findAll(0, Integer.MAX_VALUE);
	}
	
	public Page<Newsgroup> getAllNewsgroups(final int pageIndex, final int pageSize) {
		final Page<Newsgroup> page = dao.findAll(pageIndex, pageSize);
		page.setPager(new Pager<Newsgroup>() {
			public Page<Newsgroup> getPage(final int pageIndex, final int pageSize) {
				return getAllNewsgroups(pageIndex, pageSize);
			}
		});
		return page;
	}
	

	public Page<Newsgroup> getNewsgroupsWithConditions(final KeyWordFilter keyWordFilter, final Sort newsgroupSort, final int pageIndex, final int pageSize) {
		final Page<Newsgroup> page = dao.findAllWithConditions(keyWordFilter, newsgroupSort, pageIndex, pageSize);
		// The Pager keeps both the filter and the sort, so every page is cut from the same
		// ordering.
		page.setPager(new Pager<Newsgroup>() {
			public Page<Newsgroup> getPage(final int pageIndex, final int pageSize) {
				return getNewsgroupsWithConditions(keyWordFilter, newsgroupSort, pageIndex, pageSize);
			}
		});
		return page;
	}

	/**
	 * The flag is true only when no newsgroup is stored at startup. The next newsgroup-list update
	 * consumes it.
	 */
	@EventSubscriber(eventClass = SystemStartupEvent.class)
	public void onSystemStartupEvent(final SystemStartupEvent event)
	{
		/*
		 * We set this here and not in the constructor because we want the data access objects to be
		 * fully wired up.
		 */
		doInitialSubscription = getAllNewsgroups().size() == 0;
	}
	
	@EventSubscriber(eventClass = NewsgroupListUpdatedEvent.class)
	public void newsgroupListChangedEventHandler(final NewsgroupListUpdatedEvent event)
	{
		// Runs before the change event, so each default subscription's SubscribeEvent is raised
		// ahead of NewsgroupListChangedEvent.
		doInitialSubscription();
		raiseEvent(new NewsgroupListChangedEvent(this));
	}
	
	private void doInitialSubscription()
	{
		if (doInitialSubscription)
		{
			try 
			{
				final String defaultPropertyName = "application.defaultFavoriteNewsgroups";
				final String defaultProperty = AppProperties.getInstance().getProperty(defaultPropertyName);
				// The property is a comma-separated list. For example "a.b, c.d" yields "a.b" and
				// "c.d" once each entry is trimmed.
				final String[] defaultFavorites = defaultProperty.split(",");
				for (String defaultFavorite : defaultFavorites)
				{
					final Subscription subscription = new Subscription(defaultFavorite.trim());
					// Only names already in the newsgroup store are subscribed. Unknown names are
					// skipped without any log.
					if (getNewsgroup(subscription.getNewsgroupName()) != null)
					{
						addSubscription(subscription);
					}
				}
			} 
			catch (IOException e) 
			{
				log.error("Unable to populate default newsgroups", e);
			}
			// Cleared even when reading the properties failed, so later list updates do not retry
			// the defaults.
			doInitialSubscription = false;
		}
	}

	public SubscriptionTree buildSubscriptionTree()
	{
		final SubscriptionTree tree = new SubscriptionTree();
		
		// Find all folders
		final Map<Long, SubscriptionFolder> folderMap = new HashMap<Long, SubscriptionFolder>();
		// First pass: index every folder by id, so subscriptions and child folders can find their
		// folder in constant time.
		final List<SubscriptionFolder> folders = subscriptionFolderDao.findAll();
		for (SubscriptionFolder folder : folders)
		{
			folderMap.put(folder.getId(), folder);
		}
		
		// Find unorganized subscriptions
		final List<Subscription> unorganized = new ArrayList<Subscription>();
		final List<Subscription> subscriptions = subscriptionDao.findAll();
		for (Subscription subscription : subscriptions)
		{
			// A null folder id marks a subscription as unorganized. It goes to the tree's
			// top-level list instead of into a folder.
			if (subscription.getFolderId() == null)
			{
				unorganized.add(subscription);
			}
			else
			{
				// Expects every non-null folderId to name a folder returned by findAll.
				folderMap.get(subscription.getFolderId()).addSubscription(subscription);
			}
		}
	
		// Organize subfolders
		for (Long id : folderMap.keySet())
		{
			final SubscriptionFolder folder = folderMap.get(id);
			if (folder != null) {
				if (folder.getParentId() != null)
				{
					// A folder whose parent id is missing from the map is left unattached, but it
					// still stays in the map.
					final SubscriptionFolder parent = folderMap.get(folder.getParentId());
					if (parent != null)
					{
						parent.addFolder(folder);
					}
				}
			}
		}
		
		// The map still holds every folder, nested ones included, and each child folder is also
		// inside its parent's list. setUnorganizedSubscriptions sorts the list by newsgroup name
		// in place.
		tree.setOrganizedSubscriptions(folderMap);
		tree.setUnorganizedSubscriptions(unorganized);
		return tree;
	}

	public void saveSubscriptionFolder(final SubscriptionFolder folder)
	{
		subscriptionFolderDao.merge(folder);
		// Local listeners are told only after the merge has returned.
		raiseEvent(new SubscriptionFolderAddedEvent(this, folder));
	}
	
	public void removeSubscriptionFolder(final SubscriptionFolder folder)
	{
		subscriptionFolderDao.delete(folder);
		raiseEvent(new SubscriptionFolderRemovedEvent(this, folder));
	}
	
	public List<Subscription> findAllSubscriptions()
	{
		return subscriptionDao.findAll();
	}
	
	public void addSubscription(final Subscription subscription)
	{
		subscriptionDao.merge(subscription);
		// Local listeners hear first through raiseEvent. Then the EventMaster publishes a
		// subscription-added event built from the same subscription.
		raiseEvent(new SubscribeEvent(this, subscription));
		EventMaster.get().publish(EventFactory.buildSubscriptionAddedEvent(subscription));
	}
	
	public Subscription findSubscription(final String subscriptionName)
	{
		return subscriptionDao.find(subscriptionName);
	}
	
	public void unsubscribe(final Subscription subscription)
	{
		// Mirrors addSubscription: delete, then the local UnsubscribeEvent, then the global
		// removal event.
		subscriptionDao.delete(subscription);
		raiseEvent(new UnsubscribeEvent(this, subscription));
		EventMaster.get().publish(EventFactory.buildSubscriptionRemovedEvent(subscription));
	}

	public void sampleNewsgroup(final Newsgroup newsgroup) 
	{
		// A one-shot listener: it forwards the first event from the sampled-data service to this
		// service's listeners, then unregisters itself. It is registered before sampling starts,
		// so an event raised during sampleNewsgroup is still caught.
		sampledDataService.registerListener(new EventListener() 
		{
			public void receiveEvent(Event event) 
			{
				raiseEvent(event);
				sampledDataService.unregisterListener(this);
			}
		});
		sampledDataService.sampleNewsgroup(newsgroup);
	}
	
	public void registerListener(final EventListener listener) {
		eventSupport.registerListener(listener, this);
	}

	public void unregisterListener(final EventListener listener) {
		eventSupport.unregisterListener(listener, this);
	}

	public void raiseEvent(final Event event) {
		eventSupport.raiseEvent(event);
	}

	public void setDao(final NewsgroupDAO dao) {
		this.dao = dao;
	}

	public void setEventSupport(final EventSupport eventSupport) {
		this.eventSupport = eventSupport;
	}

	public void setTaskService(final TaskService taskService) {
		this.taskService = taskService;
	}

	public SampledDataService getSampledDataService() {
		return sampledDataService;
	}

	public void setSampledDataService(SampledDataService sampledDataService) {
		this.sampledDataService = sampledDataService;
	}

	public void setSubscriptionFolderDao(SubscriptionFolderDAO subscriptionFolderDao) {
		this.subscriptionFolderDao = subscriptionFolderDao;
	}

	public void setSubscriptionDao(SubscriptionDAO subscriptionDao) {
		this.subscriptionDao = subscriptionDao;
	}

	public List<String> getNewsgroupNamesInCache() {
		return dao.getNewsgroupNamesInCache();
	}
	
	
	/**
	 * Picks the next block of at most fetchRangeCap article numbers, working downward from what is
	 * already held. It can return null.
	 */
	public OverviewRange getDefaultFetchRange(final Newsgroup group, final long fetchRangeCap) {
		if (group == null)
			throw new NullPointerException("Newsgroup can not be null");
		// The cap must be at least 1. With a cap of 1 and no held ranges, only the high index
		// itself is returned.
		if (fetchRangeCap <= 0)
			throw new IllegalArgumentException("FetchRange cap must be a whole number");
		
		final OverviewRangeSet overviewRangeSet = group.getOverviewRangeSet();
		LinkedList<OverviewRange> overlappingRanges = null;
		OverviewRange fetchRange = null;

		// A null range set is treated the same as an empty one.
		if (overviewRangeSet != null) {
			overlappingRanges = new LinkedList<OverviewRange>(overviewRangeSet);
		} else { 
			overlappingRanges = new LinkedList<OverviewRange>();
		}

		switch(overlappingRanges.size()) {
		case 0:
			// No ranges are held, so take the newest cap articles, clamped at the group's low
			// index. For example, high 1000, low 1 and cap 100 give 901..1000; with low 950 the
			// result is 950..1000.
			final long fetchRangePivot = group.getHighArticleIndex();
			final long fetchRangeLow = group.getLowArticleIndex();
			final OverviewRange realFetchRange = new OverviewRange(Math.max(fetchRangeLow, fetchRangePivot - fetchRangeCap + 1), fetchRangePivot);
			fetchRange = realFetchRange;
			break;
		case 1:
			// If there's one enclosing range then we get the previous articles before that range
			final long oneFetchRangePivot = overlappingRanges.getFirst().getLowBound() - 1;
			// Example: the held range starts at 500, the group's low index is 1 and the cap is
			// 100. The pivot is 499 and the low is max(1, 400) = 400, giving 400..499.
			final long oneFetchRangeLow = Math.max(group.getLowArticleIndex(), oneFetchRangePivot - fetchRangeCap + 1);
			// When the held range already starts at the group's low index, for example both 1, the
			// pivot is 0 and the low is 1. Nothing older exists, so null is returned after this
			// log.
			if (oneFetchRangeLow > oneFetchRangePivot) 
				log.error("OverviewRange low > high, returning null.  low=" + oneFetchRangeLow + ", high=" +  oneFetchRangePivot);
			
			final OverviewRange realOneFetchRange = oneFetchRangeLow > oneFetchRangePivot ? null : new OverviewRange(Math.max(oneFetchRangeLow, oneFetchRangePivot - fetchRangeCap + 1), oneFetchRangePivot);
			fetchRange = realOneFetchRange;
			break;
		default:
			// Walk backwards from the last range and take the capped gap
			// between the last two ranges
			ListIterator<OverviewRange> iterator = overlappingRanges.listIterator(overlappingRanges.size());
			OverviewRange last = null;
			while (iterator.hasPrevious()) {
				OverviewRange rangeA = iterator.previous();
				if (last != null) {
					fetchRange = last.getCappedRangeBetween(rangeA, fetchRangeCap);
					break;
				}
				last = rangeA;
			}
		}
		
		return fetchRange;		
	}
	
	public Date setNewsgroupListLastUpdated(final Date lastUpdated, final TimeZone timeZone) {
		// Stores the time of the last newsgroup-list refresh together with its time zone, and
		// returns what the DAO returns.
		return dao.setNewsgroupListLastUpdated(lastUpdated, timeZone);
	}

	public Date getNewsgroupListLastUpdated() {
		return dao.getNewsgroupListLastUpdated();
	}
}
