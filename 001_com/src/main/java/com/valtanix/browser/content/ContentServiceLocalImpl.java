/*
 * Serves NZB text for search results, keeping up to 20 recent NZBs per search provider in memory,
 * and passes content cache clearing on to a ContentDAO. fetchNzb checks memory first through
 * getNzb. On a miss it asks the provider and, through a wrapping callback, stores the returned NZB
 * with cacheNzb before handing it to the caller's callback. The outer map is a ConcurrentHashMap,
 * and each per-provider map is a synchronized LRUMap.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.dao.ContentDAO;
import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.browser.content.search.provider.NzbCallback;
import com.valtanix.browser.content.search.provider.SearchProvider;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.map.LRUMap;
import org.apache.log4j.Logger;

public class ContentServiceLocalImpl implements ContentService {

    private static final Logger log = Logger.getLogger(ContentServiceLocalImpl.class);

    private ContentDAO contentDAO;

    /**
     * Keyed by the provider object, so lookups depend on that object's equals and hashCode.
     */
    private ConcurrentHashMap<SearchProvider, Map<String, String>> nzbCacheByProviderAndId =
                        new ConcurrentHashMap<SearchProvider, Map<String, String>>();

    public void setContentDAO(ContentDAO contentDAO) {
        this.contentDAO = contentDAO;
    }

    /**
     * Returns null both when the provider has no map yet and when the id is not cached.
     */
    public String getNzb(SearchProvider searchProvider, String searchResultId) {
        String nzb = null;
        Map<String, String> cache = nzbCacheByProviderAndId.get(searchProvider);
        if (cache != null) {
            nzb = cache.get(searchResultId);
        }
        return nzb;
    }

    private void cacheNzb(SearchProvider searchProvider, String searchResultId, String nzb) {
        // ConcurrentHashMap.contains tests values, not keys, so this branch runs on every call.
        // putIfAbsent then leaves any existing map in place, which keeps a single LRU map per
        // provider.
        if (!nzbCacheByProviderAndId.contains(searchProvider)) {
            // Create a synchronized LRUMap for each search provider.
            nzbCacheByProviderAndId.putIfAbsent(searchProvider, Collections.synchronizedMap(new LRUMap(20)));
        }
        nzbCacheByProviderAndId.get(searchProvider).put(searchResultId, nzb);
    }

    @Override
    public void fetchNzb(final SearchResult searchResult, final SearchProvider searchProvider,
                         final NzbCallback nzbCallback) throws Exception {
        String nzb = getNzb(searchProvider, searchResult.getId());
        if (nzb != null) {
            log.debug("NZB retrieved from in-memory LRU cache");
            // On a hit, the callback runs at once on the calling thread.
            nzbCallback.onNzb(nzb);
        } else {
            searchProvider.fetchNzb(searchResult, new NzbCallback() {

                @Override
                public void onNzb(String nzb) {
                    log.debug("NZB stored into in-memory LRU cache");
                    cacheNzb(searchProvider, searchResult.getId(), nzb);
                    nzbCallback.onNzb(nzb);
                }

                @Override
                public void onException(String errorMessage) {
                    // Errors are not cached, so the next fetch for this result asks the provider
                    // again.
                    nzbCallback.onException(errorMessage);
                }
            });
        }
    }

    @Override
    public void clearCacheForNewsgroup(String newsgroupName) {
        // Requires setContentDAO to have been called first; otherwise the DAO is null.
        contentDAO.clearCacheForNewsgroup(newsgroupName);
    }

    @Override
    public void clearCache() {
        contentDAO.clearCache();
    }
}
