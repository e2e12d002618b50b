/*
 * Builds the HTTP requests and parses the JSON replies for searching the ValtaNix indexes through
 * the AbstractSearchProvider hooks. extractSearchQueryParameters turns a SearchFilter into form
 * pairs, createSearchQueryRequest hands them to createPostRequest with the
 * searchProvider.valtanix.searchQueryUrl key, and the deserializer reads the reply into
 * SearchResult objects and returns a capped total. createNzbGenerationRequest posts one result ID
 * to fetch its NZB file. Unlike the NzbIndex provider, neither request changes the expect-continue
 * setting.
 */
package com.valtanix.browser.content.search.valtanix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.browser.content.search.provider.AbstractSearchProvider;
import com.valtanix.browser.content.search.provider.LongJsonDeserializer;
import com.valtanix.browser.content.search.provider.SearchResultsDeserializer;
import com.valtanix.common.filter.NumericFilter;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.nntp.model.UserCredentials;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

/**
 * ValtaNix implementation of the search provider which abstracts how
 * to query and perform other operations in the ValtaNix indexes.
 *
 */
// CHECKSTYLE:OFF
public class ValtaNixSearchProvider extends AbstractSearchProvider {
// CHECKSTYLE:ON
    /** This class' logger instance. */
    private static final Logger log = Logger.getLogger(ValtaNixSearchProvider.class);

    /**
     * @param userConfiguration The configuration.
     */
    public ValtaNixSearchProvider(UserConfiguration userConfiguration) {
        // Delegates with null credentials and a null locale.
        this(userConfiguration, null, null);
    }

    /**
     * @param configuration The configuration.
     * @param userCredentials The user credentials.
     * @param locale The system locale.
     */
    public ValtaNixSearchProvider(UserConfiguration configuration, UserCredentials userCredentials, Locale locale) {
        // 100 is handed to the superclass; the page size sent in queries comes from the pageSize
        // argument rather than this constant.
        super(configuration, userCredentials, 100, locale);
    }

    @Override
    protected List<NameValuePair> extractSearchQueryParameters(SearchFilter searchFilter, int pageSize, int pageIndex) {
        List<NameValuePair> results = new ArrayList<NameValuePair>();

        // q is always sent; a null search string becomes an empty value instead of dropping the
        // pair.
        results.add(new BasicNameValuePair(SearchQueryParameters.Q,
                StringUtils.defaultString(searchFilter.getKeyWordFilterCondition().getSearchString())));
        // Both paging values are passed through unchanged from the arguments.
        results.add(new BasicNameValuePair(SearchQueryParameters.PAGE_SIZE, String.valueOf(pageSize)));
        results.add(new BasicNameValuePair(SearchQueryParameters.PAGE, String.valueOf(pageIndex)));

        NumericFilter sizeFilterCondition = searchFilter.getSizeFilterCondition();
        if ((sizeFilterCondition != null) && (sizeFilterCondition.getValue() != null)) {
            int megaByteValue = sizeFilterCondition.getValue().intValue();
            int unitExponentIncrement = sizeFilterCondition.getUnitSequence();
            // The exponent is 20 at unit sequence 0 and 30 at sequence 1, so a value of 2 at
            // sequence 0 gives 2 * 1,048,576 = 2,097,152 bytes. Math.round returns a long, so the
            // product is computed in long arithmetic.
            int exponent = 10 * (2 + unitExponentIncrement);
            long valueInBytes = Math.round(Math.pow(2, exponent)) * megaByteValue;

            // EQUALS sends the same byte count as both bounds; the switch has no default, so a
            // limit type not listed adds no size pair.
            switch (sizeFilterCondition.getLimitType()) {
                case MIN:
                    results.add(new BasicNameValuePair(SearchQueryParameters.MIN_SIZE, String.valueOf(valueInBytes)));
                    break;
                case MAX:
                    results.add(new BasicNameValuePair(SearchQueryParameters.MAX_SIZE, String.valueOf(valueInBytes)));
                    break;
                case EQUALS:
                    results.add(new BasicNameValuePair(SearchQueryParameters.MIN_SIZE, String.valueOf(valueInBytes)));
                    results.add(new BasicNameValuePair(SearchQueryParameters.MAX_SIZE, String.valueOf(valueInBytes)));
                    break;
            }
        }

        NumericFilter ageFilterCondition = searchFilter.getAgeFilterCondition();
        // Age is sent only when both the filter and its value are present, and it follows the size
        // pairs in the list.
        if ((ageFilterCondition != null) && (ageFilterCondition.getValue() != null)) {
            int value = ageFilterCondition.getValue().intValue();
            results.add(new BasicNameValuePair(SearchQueryParameters.AGE, String.valueOf(value)));
        }
        return results;
    }

    @Override
    protected HttpUriRequest createSearchQueryRequest(List<NameValuePair> nameValuePairs) throws IOException {
        return createPostRequest("searchProvider.valtanix.searchQueryUrl", nameValuePairs);
    }

    @Override
    protected SearchResultsDeserializer createSearchResultsDeserializer() {
        return new SearchResultsDeserializer() {
            @Override
            public long deserializeSearchResults(String responseBody, Collection<SearchResult> searchResults) {
                // A blank body adds nothing to searchResults and yields -1 instead of a total.
                if (StringUtils.isBlank(responseBody)) {
                    log.error("The search service sent back an empty response.");
                    return -1;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();

                // One LongJsonDeserializer is registered for both long and Long, so primitive and
                // boxed long fields of SearchQueryResult are read through it.
                LongJsonDeserializer longJsonDeserializer = new LongJsonDeserializer();
                gsonBuilder.registerTypeAdapter(long.class, longJsonDeserializer);
                gsonBuilder.registerTypeAdapter(Long.class, longJsonDeserializer);

                Gson gson = gsonBuilder.create();

                SearchQueryResult searchQueryResult = gson.fromJson(responseBody, SearchQueryResult.class);
                // Converted results are appended to the caller's collection, which is not cleared
                // first.
                for (SearchQueryResult.Result result : searchQueryResult.getResults()) {
                    searchResults.add(result.toSearchResult());
                }
                // The returned count is the smaller of maxTotal and total, so a reported total of
                // 5000 with a maxTotal of 1000 gives 1000.
                return searchQueryResult.getMaxTotal() < searchQueryResult.getTotal()
                        ? searchQueryResult.getMaxTotal() : searchQueryResult.getTotal();
            }
        };
    }

    @Override
    protected HttpUriRequest createNzbGenerationRequest(String searchResultId) throws IOException {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Only the result ID is sent, under the id name.
        parameters.add(new BasicNameValuePair(NzbGenerationParameters.ID, searchResultId));

        return createPostRequest("searchProvider.valtanix.nzbGenerationUrl", parameters);
    }
}
