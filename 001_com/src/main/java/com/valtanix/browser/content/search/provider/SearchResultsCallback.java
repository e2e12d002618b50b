package com.valtanix.browser.content.search.provider;

import com.valtanix.browser.content.search.SearchResult;

import java.util.List;

/**
 * For each page, setExpectedResultCount is called, then onSearchResults, whose list may be empty
 * after filtering. searchCompleted follows once after the last page, and never if a page fails.
 */
public interface SearchResultsCallback {
    /**
     * The callback to use when receiving new data from the engine
     * 
     * @param searchResults
     *            the retrieved search results
     * 
     */
    void onSearchResults(List<SearchResult> searchResults);

    /**
     * The callback to use before receiving results, to set the expected results
     * 
     * @param resultsCount
     *            the number of expected results for this search
     */
    void setExpectedResultCount(long resultsCount);

    /**
     * The callback to use after receiving all results from all pages
     */
    void searchCompleted();
}
