/*
 * Fetches NZB text for a search result from a provider, reads NZBs already held, and clears cached
 * content for one newsgroup or for all of them.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.browser.content.search.provider.NzbCallback;
import com.valtanix.browser.content.search.provider.SearchProvider;

public interface ContentService {

    void fetchNzb(SearchResult searchResult, SearchProvider searchProvider,
                  NzbCallback nzbCallback) throws Exception;

    String getNzb(SearchProvider searchProvider, String searchResultId);

    void clearCacheForNewsgroup(String name);

    void clearCache();
}
