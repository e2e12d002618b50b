/*
 * Implementations add each parsed result to the given collection and return the provider's total
 * result count, which drives the search paging.
 */
package com.valtanix.browser.content.search.provider;

import com.google.gson.JsonParseException;
import com.valtanix.browser.content.search.SearchResult;

import java.util.Collection;

/**
 * Deserializes a search provider's JSON search results
 * 
 * 
 */
public interface SearchResultsDeserializer {
    long deserializeSearchResults(String json, Collection<SearchResult> results) throws JsonParseException;
}
