package com.valtanix.common.paging;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements a basic Least Recently Used Cache to store the current and previous fetched pages in memory. The third
 * constructor parameter is set to 'true' so that entries are kept in access order. Thus, when exceeding the
 * maximum size limit of the dataset cache, the least recently accessed entry of the list will be removed.
 */
public class LRUPageCache<T> extends LinkedHashMap<Integer,Page<T>> implements PageCache<T>
{

	// ---------------------------------------------------------------------------------------------
    // Private attributes
    // ---------------------------------------------------------------------------------------------
    
    private static final long serialVersionUID = -7736687558063362298L;
	private static final Logger log = Logger.getLogger(LRUPageCache.class);
    
	/**
	 * Static, so every constructor call overwrites the default size used by the no-argument
	 * constructor. The most recently constructed cache sets it for all of them.
	 */
	private static int maxCacheSize = 3;

	/**
	 * Page limit of this instance, checked by removeEldestEntry.
	 */
	private final int instanceMaxCacheSize;

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------
		
	/**
	 * Creates a cache using the current maximum cache size.
	 */
	public LRUPageCache()
	{
		this(maxCacheSize);
	}
	
	/**
	 * @param maxCacheSize, maximum number of pages that the cache will store.
	 *  
	 */
	public LRUPageCache(int maxCacheSize)
	{
		// Initial capacity is the page limit and 0.75 is the usual load factor. The true flag
		// keeps entries in access order, which removeEldestEntry relies on to evict the least
		// recently used page.
		super(maxCacheSize, (float) 0.75, true);
		LRUPageCache.maxCacheSize = maxCacheSize;
		this.instanceMaxCacheSize = maxCacheSize;
	}
	

	// ---------------------------------------------------------------------------------------------
    // Business methods
    // ---------------------------------------------------------------------------------------------

	/**
	 * @param page, to be added to the cache storage.
	 */
	public void addPage( Page<T> page )
	{
		if( log.isDebugEnabled() )
        {
            log.debug( "Adding page #" + page.getPageNumber() + " ; Current page count: " + this.size() );
        }
		// Re-adding a page number replaces the stored page and counts as an access. A new key can
		// evict the eldest page afterwards.
		put( page.getPageNumber(), page );
	}

	/**
	 * @param index, position of a single object in the current fetched dataset.
	 * @return the object to be retrieved. 
	 */
	public T getItem( int index )
	{
		Page<T> page = null;
		// Iterating values() does not change access order. Only the get below marks the matching
		// page as recently used.
		for( Page<T> aPage : this.values() )
		{
			if( aPage.containsAbsoluteIndex( index ) )
			{
				page = this.get( aPage.getPageNumber() );
				break;
			}
		}
		if( null != page )
		{
			return page.getByAbsoluteIndex( index );
		}
		else
		{
			// No cached page covers this absolute index.
			return null;
		}
	}
	
	/**
	 *
	 * Removes the eldest (least recently used) entry. 
	 * Maximum size limit is set to the number of pages contained in the cache storage.
	 * 
	 */
	@Override
	protected boolean removeEldestEntry( Map.Entry<Integer,Page<T>> eldest )
	{
		// LinkedHashMap calls this after each put. Returning true drops the least recently
		// accessed page, so size never exceeds this instance's limit.
		return this.size() > instanceMaxCacheSize;
	}

	
	/**
	 * @param object, a new object to be set in the current fetched dataset.
	 * @param index, of a single object in the current fetched dataset.
	 * @return, the object modified in the current fetched data 
	 */
	public T setItem( T object, int index )
	{
		Page<T> page = null;
		for( Page<T> aPage : this.values() )
		{
			if( aPage.containsAbsoluteIndex( index ) )
			{
				// The lookup refreshes this page's position in the access order before it is
				// modified.
				page = this.get( aPage.getPageNumber() );
				break;
			}
		}
		
		if( null != page )
		{
			page.setByAbsoluteIndex( index, object);
			return object;
		}
		else
		{
			return null;
		}
	}
}
