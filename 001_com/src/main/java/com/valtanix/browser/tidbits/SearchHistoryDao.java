/*
 * Declares storage for search history entries: list them, save one, remove one, or remove all.
 */
package com.valtanix.browser.tidbits;

import java.util.List;

public interface SearchHistoryDao
{

    List<SearchHistoryImpl> retrieveSearchHistory();

    void save(SearchHistoryImpl searchHistory);

    void removeSearchHistory(SearchHistoryImpl searchHistory);

    void clearSearchHistory();

}
