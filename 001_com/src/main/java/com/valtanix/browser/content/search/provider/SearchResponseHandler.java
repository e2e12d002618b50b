/*
 * Turns one page of a provider's search response into SearchResult objects and returns the
 * provider's total result count. AbstractSearchProvider's paging loop compares that count with
 * pages fetched times page size: a total of 120 at 50 per page gives three requests. The body is
 * gunzipped when needed, read whole and passed to the provider's SearchResultsDeserializer. Ages
 * are then converted and content types the filter turns off are removed before the callback gets
 * the page. HTTP and JSON failures surface as SearchProviderException subtypes so they propagate
 * out of HttpClient.execute.
 */
package com.valtanix.browser.content.search.provider;

import com.google.gson.JsonParseException;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.common.filter.SearchFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * A {@link ResponseHandler} implementation for search requests
 * 
 * 
 */
class SearchResponseHandler implements ResponseHandler<Long> {
    private final SearchResultsDeserializer jsonDeserializer;
    private final SearchFilter searchFilter;
    private final SearchResultsCallback searchResultsCallback;

    public SearchResponseHandler(SearchResultsDeserializer jsonDeserializer, SearchFilter searchFilter,
            SearchResultsCallback searchResultsCallback) {
        this.jsonDeserializer = jsonDeserializer;
        this.searchFilter = searchFilter;
        this.searchResultsCallback = searchResultsCallback;
    }

    public Long handleResponse(final HttpResponse response) throws IOException {
        // Only 2xx and 3xx statuses are parsed. A 404, a 500 or a 1xx throws with the response
        // attached, so the caller can read the status.
        if (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 400) {
            throw new SearchRequestException(response);
        }
        HttpEntity entity = response.getEntity();
        BufferedReader reader;
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        // The response may be gzip-encoded
        if ((contentEncoding != null) && "gzip".equals(contentEncoding.getValue())) {
            GZIPInputStream zipInputStream = new GZIPInputStream(entity.getContent());
            reader = new BufferedReader(new InputStreamReader(zipInputStream));
        }
        else {
            reader = new BufferedReader(new InputStreamReader(entity.getContent()));
        }
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        // readLine drops line terminators, so the payload is the body's lines joined with nothing
        // between them.
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
        }
        String jsonPayload = stringBuilder.toString();
        long totalResults;
        try {
            List<SearchResult> results = new ArrayList<SearchResult>();
            totalResults = jsonDeserializer.deserializeSearchResults(jsonPayload, results);
            // Convert the ages and drop unwanted content types
            postProcessSearchResults(results);
            // The expected count is set again on every page, before that page's results are
            // delivered.
            searchResultsCallback.setExpectedResultCount(totalResults);
            searchResultsCallback.onSearchResults(results);
        }
        catch (JsonParseException e) {
            // Wrapping the parse error in an IOException subtype lets it pass through
            // ResponseHandler's signature and out of performSearch.
            throw new SearchProviderException("Unable to parse JSON", e, response);
        }
        // Reached only on success; it releases the rest of the entity so the connection can be
        // reused.
        entity.consumeContent();
        return totalResults;
    }

    /**
     * Post-process the search results, filtering out types we aren't interested
     * in
     * 
     * @param results
     */
    private void postProcessSearchResults(List<SearchResult> results) {
        // Walks backwards so that removing the current element does not shift elements still to be
        // visited.
        for (int i = results.size() - 1; i >= 0; i--) {
            // Age goes from milliseconds to minutes by integer division: 90,000 becomes 1, and the
            // -1 for an unknown age is kept as it is.
            SearchResult searchResult = results.get(i);
            // Convert the age (in milliseconds) to minutes
            if (searchResult.getAge() != -1) {
                searchResult.setAge(searchResult.getAge() / (1000 * 60));
            }
            // Remove invalid/invisible content types returned by the provider
            if (!searchFilter.getMessageToggleFilterCondition().getValue()
                    && searchResult.getType() == ContentType.MESSAGE) {
                results.remove(searchResult);
            }
            if (!searchFilter.getArchiveToggleFilterCondition().getValue()
                    && searchResult.getType() == ContentType.ARCHIVE) {
                results.remove(searchResult);
            }
            if (!searchFilter.getAudioToggleFilterCondition().getValue()
                    && searchResult.getType() == ContentType.AUDIO) {
                results.remove(searchResult);
            }
            if (!searchFilter.getVideoToggleFilterCondition().getValue()
                    && searchResult.getType() == ContentType.VIDEO) {
                results.remove(searchResult);
            }
            if (!searchFilter.getDocumentToggleFilterCondition().getValue()
                    && searchResult.getType() == ContentType.DOCUMENT) {
                results.remove(searchResult);
            }
            // The unknown toggle also controls APPLICATION results, so turning it off drops both
            // types.
            if (!searchFilter.getUnknownToggleFilterCondition().getValue()) {
                if (searchResult.getType() == ContentType.UNKNOWN) {
                    results.remove(searchResult);
                }
                if (searchResult.getType() == ContentType.APPLICATION) {
                    results.remove(searchResult);
                }
            }
            if (!searchFilter.getImageToggleFilterCondition().getValue()
                    && searchResult.getType() == ContentType.IMAGE) {
                results.remove(searchResult);
            }
        }
    }
}
