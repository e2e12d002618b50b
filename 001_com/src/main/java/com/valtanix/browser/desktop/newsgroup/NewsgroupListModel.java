/*
 * Table model for the newsgroup list. It fetches rows lazily from the newsgroup service in pages
 * of 100, using the current filter and sort, and keeps the fetched pages in an LRU page cache.
 * init does the first load and registers for events, and disposed undoes that registration. sort
 * and filter reload the page number of the last loaded page, so they rely on init having loaded
 * one. Subscription changes reported by the service are republished as NewsgroupSubscribeEvent on
 * the GUI thread. Work-engine list updates clear the cache and reload.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.ColumnModel;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupField;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.newsgroup.SubscribeEvent;
import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.browser.newsgroup.UnsubscribeEvent;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.filter.KeyWordFilter;
import com.valtanix.common.paging.LRUPageCache;
import com.valtanix.common.paging.Page;
import com.valtanix.common.paging.PageCache;
import com.valtanix.common.sort.FieldSort;
import com.valtanix.common.sort.Sort;
import com.valtanix.common.sort.SortOrder;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.nntp.NewsgroupListUpdatedEvent;
import com.valtanix.workengine.job.JobType;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractTableModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class NewsgroupListModel extends QAbstractTableModel implements EventListener {
	
	private static final Logger log = Logger.getLogger(NewsgroupListModel.class);
	
	/**
	 * Row r lives on page r / 100; for example, row 250 is on page 2, which starts at offset 200.
	 */
	private static final int PAGE_SIZE = 100;
	
	private final NewsgroupService newsgroupService;
	private ColumnModel<Newsgroup> columnModel;

	/**
	 * Last page fetched. Its total drives rowCount, and its page number is what gets reloaded
	 * after a sort, filter or list update.
	 */
	private Page<Newsgroup> recentlyLoadedPage;

	private final PageCache<Newsgroup> pageCache = new LRUPageCache<Newsgroup>();

	/**
	 * Starts as name ascending from the constructor; filter starts null and is passed to the
	 * service unchanged.
	 */
	private Sort sort;
	private KeyWordFilter filter;
	/**
	 * Makes init run only once, so the listener and the annotation subscriptions are not
	 * registered twice.
	 */
	private boolean initialized = false;

	public NewsgroupListModel(QObject parent) {
		super(parent);
		newsgroupService = CoreServicesProviderImpl.get().getNewsgroupService();
		sort = new FieldSort(NewsgroupField.NAME, SortOrder.ASCENDING);
	}

	public void init() {
		if(!initialized) {
			newsgroupService.registerListener(this);
			AnnotationProcessor.process(this);
			loadPage(0);
			
			// A total of zero means no groups are stored yet, so a GROUPLIST_UPDATE job is
			// requested; its result arrives as a NewsgroupListUpdatedEvent.
			if(recentlyLoadedPage.getTotal()==0)
			{
				// Sending job request to Work Engine
				WorkEngineController.getActiveJobService().requestJob(JobType.GROUPLIST_UPDATE, null);
			} else {
				log.info("Newsgroup list has already been retrieved");
			}
			initialized = true;
		} 
	}

	@Override
	protected void disposed() {
		// Releases what init set up: cached pages, the service listener and the annotated event
		// subscriptions.
		pageCache.clear();
		newsgroupService.unregisterListener(this);
		AnnotationProcessor.unprocess(this);
		super.disposed();
	}
	
	@EventSubscriber(eventClass=NewsgroupListUpdatedEvent.class)
	public void newsgroupListUpdatedEventHandler(NewsgroupListUpdatedEvent event)
	{
		// The handler may run off the GUI thread, so the reload is posted to it. The cache is
		// cleared first so stale pages are not served, and layoutChanged makes views query
		// rowCount again.
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {

			@Override
			public void run() {
				pageCache.clear();
				loadPage(recentlyLoadedPage.getPageNumber());
				
				layoutChanged.emit();
			}
		});
	}

	@Override
	public void receiveEvent(final Event event) {
		// Only subscribe and unsubscribe events are handled; any other event is ignored.
		if (event instanceof UnsubscribeEvent || event instanceof SubscribeEvent)
		{
			ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
				
				@Override
				public void run() {
					// Null indexes mark the whole model as changed, so tooltips that depend on
					// subscriptions are refreshed. The event is then republished with the group
					// name and its direction.
					dataChanged.emit(null, null);
					
					if (event instanceof UnsubscribeEvent)
						EventMaster.get().publish(new NewsgroupSubscribeEvent(NewsgroupSubscribeEvent.SubscriptionType.UNSUBSCRIBE, ((UnsubscribeEvent)event).getSubscription().getNewsgroupName()));
					else
						EventMaster.get().publish(new NewsgroupSubscribeEvent(NewsgroupSubscribeEvent.SubscriptionType.SUBSCRIBE, ((SubscribeEvent)event).getSubscription().getNewsgroupName()));
				}
			});
		}
		
	}
	@Override
	public int columnCount(QModelIndex index) {
		return columnModel.columnCount();
	}

	@Override
	public int rowCount(QModelIndex index) {
		// Reports zero rows until a page has been loaded.
		int count = 0;
		if (recentlyLoadedPage != null) {
			count = recentlyLoadedPage.getTotal();
		}
		return count;
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {	
		if(role == Qt.ItemDataRole.TextAlignmentRole) {
			return Qt.AlignmentFlag.createQFlags(Qt.AlignmentFlag.AlignLeft);
		}
		if (role == Qt.ItemDataRole.DisplayRole) {
			if (orientation == Qt.Orientation.Horizontal) {
				// Section 0 is the favourite column and has a fixed header key; other sections
				// take their key from the column model.
				if(section == 0)
				{
					return DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "column_header_favorite");
				}
				return DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, columnModel.getColumn(section).getMessageResourceId());
			}
		}
		return null;
	}

	@Override
	public Object data(QModelIndex index, int role) {
		//// Favorite column
		if(role == Qt.ItemDataRole.TextAlignmentRole && index.column()==0) {
			return Qt.AlignmentFlag.createQFlags(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignVCenter);
		}
		
		// Tooltip role
		if(role == Qt.ItemDataRole.ToolTipRole && index!=null && index.column()==0) {
			Newsgroup newsgroup = getNewsgroup(index.row());
			Subscription subscription = new Subscription(newsgroup);
			if (newsgroupService.findAllSubscriptions().contains(subscription)) {
				return DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "unsubscribe");
			} else {
			    return DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "subscribe");
			}
		}		
		
		//// Others
		if (role != Qt.ItemDataRole.DisplayRole) {
			return null;
		}
		// Rows at or beyond the total have no data.
		if (index.row() >= rowCount()) {
			return null;
		}

		return getContentColumn(getNewsgroup(index.row()), index.column(), role);
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		// A flat table: the parent is ignored and no internal pointer is stored.
		return createIndex(row, column);
	}
	
	private Object getContentColumn(final Newsgroup newsgroup, int column, int role) {
		// The role is not used; the column object reads the value from the newsgroup.
		return columnModel.getColumn(column).getValue(newsgroup);
	}

	@Override
	public void sort(int column, Qt.SortOrder order) {
		Sort sort = columnModel.getColumn(column).getSort(order);
		// A sort equal to the current one is ignored. Otherwise cached pages follow the old order
		// and are discarded.
		if (!sort.equals(this.sort)) {
			layoutAboutToBeChanged.emit();
			this.sort = sort;
			pageCache.clear();
			loadPage(recentlyLoadedPage.getPageNumber());
			layoutChanged.emit();
		}
	}

	public void filter(KeyWordFilter filter) {
		// filter is called on the new filter, so the argument must not be null, while the stored
		// filter may still be null.
		if (!filter.equals(this.filter)) {
			layoutAboutToBeChanged.emit();
			this.filter = filter;
			pageCache.clear();			
			loadPage(recentlyLoadedPage.getPageNumber());
			layoutChanged.emit();
		}
	}

	public Newsgroup getNewsgroup(int row) {
		Newsgroup item = pageCache.getItem(row);
		if (null == item) {
			// On a cache miss the row's whole page is fetched. For example, row 250 loads page 2
			// (rows 200 to 299) and is then picked by its absolute index. Each miss also replaces
			// recentlyLoadedPage.
			item = loadPage(row / PAGE_SIZE).getByAbsoluteIndex(row);
		}
		return item;
	}

	private Page<Newsgroup> loadPage(int pageNumber) {
		// Offset is pageNumber * 100 with a limit of 100. Every load signals a whole-model
		// dataChanged.
		recentlyLoadedPage = newsgroupService.getNewsgroupsWithConditions(filter, sort, pageNumber * PAGE_SIZE, PAGE_SIZE);
		pageCache.addPage(recentlyLoadedPage);
		
		dataChanged.emit(null, null);
		
		return recentlyLoadedPage;
	}

	@Override
	public Qt.ItemFlags flags(QModelIndex index) {
		Qt.ItemFlags flags = new Qt.ItemFlags();
		// Every cell gets the same flags regardless of index.
		flags.set(Qt.ItemFlag.ItemIsEditable);
		flags.set(Qt.ItemFlag.ItemIsEnabled);
		flags.set(Qt.ItemFlag.ItemIsSelectable);
		return flags;
	}

	public void setColumnModel(ColumnModel<Newsgroup> columnModel) {
		this.columnModel = columnModel;
	}
	
	public void executeDefaultAction(QModelIndex index) {
		// Toggles the row's subscription: it is added if not present, otherwise removed. The
		// service then reports the change back through receiveEvent.
		Subscription subscription = new Subscription(getNewsgroup(index.row()));
		if (!newsgroupService.findAllSubscriptions().contains(subscription)) {
			newsgroupService.addSubscription(subscription);
		}
		else {
			newsgroupService.unsubscribe(subscription);
		}
	}
}
