package com.valtanix.browser.content.search.provider;

import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.common.filter.SearchFilter;

/**
 * A Usenet search backend. Results and NZBs are delivered through callbacks rather than returned.
 */
public interface SearchProvider {

    /**
     * Performs a search to the Usenet search provider using the given
     * SearchFilter
     * 
     * @param searchFilter
     *            the search filter to use
     * @param callback
     *            the callback class to use on a search event
     * @throws Exception
     *             if an error occurs while performing the search
     */
    public void performSearch(SearchFilter searchFilter, SearchResultsCallback callback) throws Exception;

    /**
     * Retrieves an NZB from the search provider using the provided SearchResult
     * information.
     * 
     * @param searchResult
     *            the {@link SearchResult} to use to retrieve the NZB
     * @param callback
     *            the callback class to use on receiving an NZB
     * 
     * @throws Exception
     *             if an error occurs while fetching the NZB
     */
    void fetchNzb(SearchResult searchResult, NzbCallback callback) throws Exception;
}
