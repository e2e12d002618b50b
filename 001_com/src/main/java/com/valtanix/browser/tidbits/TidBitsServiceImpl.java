/*
 * Keeps search history current and stores the main window's size and state, handing storage to a
 * SearchHistoryDao and a TidBitsDao. A search either refreshes the timestamp of a matching history
 * entry or adds a new one, first pruning the oldest entry when the history is over its limit.
 * Window geometry lives in four named TidBit records, and each is written only when missing or
 * changed. It is read back as a four-element int array that falls back to defaults when width or
 * height is missing.
 */
package com.valtanix.browser.tidbits;

import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TidBitsServiceImpl implements TidBitsService
{

    private static final Logger log = Logger.getLogger(TidBitsServiceImpl.class);

    private SearchHistoryDao searchHistoryDao;

    /**
     * Size above which one oldest entry is removed before a new search is stored.
     */
    private static final int MAX_HISTORY_SIZE = 50;
    
    private TidBitsDao tidBitsDao;

    public TidBitsServiceImpl(SearchHistoryDao searchHistoryDao, TidBitsDao tidBitsDao) {
        this.searchHistoryDao = searchHistoryDao;
        this.tidBitsDao = tidBitsDao;
    }

    /**
     * StringUtils.equals is null-safe, so a null search matches a stored null. The loop stops at
     * the first match, so with newest-first order only the most recent duplicate is refreshed.
     */
    public void searchPerformedWithString(String searchString) {
        List<SearchHistoryImpl> searchHistory = searchHistoryDao.retrieveSearchHistory();
        boolean found = false;
        for (SearchHistoryImpl searchHistoryObj : searchHistory)
        {
            if (StringUtils.equals(searchHistoryObj.getSearchString(), searchString))
            {
                found = true;
                searchHistoryObj.setTimestamp(System.currentTimeMillis());
                searchHistoryDao.save(searchHistoryObj);
                break;
            } // if StringUtils
        }
        if (!found)
        {
            // no such item found in the search history, we need to add a new Search object to the list
            if (searchHistory.size() > MAX_HISTORY_SIZE)
            {
                // With SearchHistoryDaoImpl's newest-first order, the last element is the oldest.
                // At most one entry is removed per new search, and only when the size exceeds
                // MAX_HISTORY_SIZE.
                log.debug("Removing " + searchHistory.get(searchHistory.size()-1));
                searchHistoryDao.removeSearchHistory(searchHistory.get(searchHistory.size()-1));
            }
            searchHistoryDao.save(new SearchHistoryImpl(searchString, System.currentTimeMillis()));
        }
    }

    public List<SearchHistoryImpl> retrieveSearchHistory()
    {
        return searchHistoryDao.retrieveSearchHistory();
    }

    public void clearSearchHistory()
    {
        searchHistoryDao.clearSearchHistory();
        EventMaster.get().publish(EventFactory.buildSearchResultsResetEvent());
    }

    @Override
    public void saveLastMainWindowSize(int w, int h, boolean isMaximized, boolean isMinimized) {
        
        // A maximized or minimized window stores the default 1008 by 732 size instead of the
        // passed bounds, while the two flags still record the state.
        if (isMaximized || isMinimized) {
            w = WINDOW_DEFAULT_WIDTH;
            h = WINDOW_DEFAULT_HEIGHT;
        }
        
        TidBit width = tidBitsDao.get(TidBit.Names.LAST_WINDOW_WIDTH);
        if (width == null) {
            tidBitsDao.save(new TidBit(TidBit.Names.LAST_WINDOW_WIDTH, w));
        } else {
            // Each key follows this pattern: create the record when it is missing, otherwise save
            // only when the stored value differs. An unchanged value therefore costs a lookup but
            // no write.
            if (width.getInt() != w) {
                width.setValue(w);
                tidBitsDao.save(width);
            }
        }
        
        TidBit height = tidBitsDao.get(TidBit.Names.LAST_WINDOW_HEIGHT);
        if (height == null) {
            tidBitsDao.save(new TidBit(TidBit.Names.LAST_WINDOW_HEIGHT, h));
        } else {
            if (height.getInt() != h) {
                height.setValue(h);
                tidBitsDao.save(height);
            }
        }       
        
        TidBit maximized = tidBitsDao.get(TidBit.Names.LAST_WINDOW_MAXIMIZED);
        if (maximized == null) {
            tidBitsDao.save(new TidBit(TidBit.Names.LAST_WINDOW_MAXIMIZED, isMaximized));
        } else {
            if (maximized.getBoolean() != isMaximized) {
                maximized.setValue(isMaximized);
                tidBitsDao.save(maximized);
            }
        }
        
                TidBit minimized = tidBitsDao.get(TidBit.Names.LAST_WINDOW_MINIMIZED);
        if (minimized == null) {
            tidBitsDao.save(new TidBit(TidBit.Names.LAST_WINDOW_MINIMIZED, isMinimized));
        } else {
            if (minimized.getBoolean() != isMinimized) {
                minimized.setValue(isMinimized);
                tidBitsDao.save(minimized);
            }
        }
    }
    
    @Override
    public int[] retrieveLastSavedMainWindowSize() {
        TidBit width = tidBitsDao.get(TidBit.Names.LAST_WINDOW_WIDTH);
        TidBit height = tidBitsDao.get(TidBit.Names.LAST_WINDOW_HEIGHT);
        TidBit maximized = tidBitsDao.get(TidBit.Names.LAST_WINDOW_MAXIMIZED);
        TidBit minimized = tidBitsDao.get(TidBit.Names.LAST_WINDOW_MINIMIZED);
        // Width and height decide between stored and default sizes, and missing flags only zero
        // the last two slots. Stored 800 and 600 without flag records gives {800, 600, 0, 0}, and
        // a missing height gives {1008, 732, 0, 0}.
        if (width != null && height != null) {
            if (maximized != null && minimized != null) {
                return new int[]{width.getInt(), height.getInt(), maximized.getBoolean() ? 1 : 0, minimized.getBoolean() ? 1 : 0};
            }
            return new int[]{width.getInt(), height.getInt(), 0, 0};
        }
        log.info("Using default window size.");
        return new int[]{WINDOW_DEFAULT_WIDTH, WINDOW_DEFAULT_HEIGHT, 0, 0};
    }
    
    public SearchHistoryDao getSearchHistoryDao()
    {
        return searchHistoryDao;
    }

    public void setSearchHistoryDao(SearchHistoryDao searchHistoryDao)
    {
        this.searchHistoryDao = searchHistoryDao;
    }
}
