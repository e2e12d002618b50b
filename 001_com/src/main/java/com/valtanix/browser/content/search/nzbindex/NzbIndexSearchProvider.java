/*
 * Builds the HTTP requests and parses the JSON replies for searching the NzbIndex service through
 * the AbstractSearchProvider hooks. extractSearchQueryParameters turns a SearchFilter into form
 * pairs, createSearchQueryRequest hands them to createPostRequest with the
 * searchProvider.nzbIndex.searchQueryUrl key, and the deserializer from
 * createSearchResultsDeserializer reads the reply into SearchResult objects and returns the
 * reported total. createNzbGenerationRequest posts one result ID to fetch its NZB file. Both POST
 * requests built here turn off the expect-continue handshake.
 */
package com.valtanix.browser.content.search.nzbindex;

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
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.log4j.Logger;

/**
 * NzbIndex implementation of the search provider which abstracts how
 * to query and perform other operations in the NzbIndex index.
 *
 */
public class NzbIndexSearchProvider extends AbstractSearchProvider {
    /** This class' logger instance. */
    private static final Logger log = Logger.getLogger(NzbIndexSearchProvider.class);

    /**
     * @param userConfiguration The configuration.
     */
    public NzbIndexSearchProvider(UserConfiguration userConfiguration) {
        // Delegates with null credentials and a null locale.
        this(userConfiguration, null, null);
    }

    /**
     * @param configuration The configuration.
     * @param userCredentials The user credentials.
     * @param locale The system locale.
     */
    public NzbIndexSearchProvider(UserConfiguration configuration, UserCredentials userCredentials, Locale locale) {
        // The 250 handed to the superclass is the same fixed page size that
        // extractSearchQueryParameters sends in the max pair.
        super(configuration, userCredentials, 250, locale);
    }

    @Override
    public List<NameValuePair> extractSearchQueryParameters(SearchFilter searchFilter, int pageSize, int pageIndex) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Keywords are sent only when the list is non-empty, joined by single spaces, so the
        // keywords foo and bar become q=foo bar; with no keywords the q pair is left out entirely.
        if (!searchFilter.getKeyWordFilterCondition().getKeywords().isEmpty()) {
            String keyWords = StringUtils.join(searchFilter.getKeyWordFilterCondition().getKeywords(), " ");
            params.add(new BasicNameValuePair(SearchQueryParameters.Q, keyWords));
        }

        // pageIndex is passed through as given, while the max pair is always the constant 250 and
        // does not depend on the pageSize argument.
        params.add(new BasicNameValuePair(SearchQueryParameters.PAGE, String.valueOf(pageIndex)));
        params.add(new BasicNameValuePair(SearchQueryParameters.PAGE_SIZE, String.valueOf(250)));

        NumericFilter ageFilterCondition = searchFilter.getAgeFilterCondition();
        // The age pair is added only when both the filter and its value are present.
        if ((ageFilterCondition != null) && (ageFilterCondition.getValue() != null)) {
            int value = ageFilterCondition.getValue().intValue();
            params.add(new BasicNameValuePair(SearchQueryParameters.AGE, String.valueOf(value)));
        }

        NumericFilter sizeFilterCondition = searchFilter.getSizeFilterCondition();
        if ((sizeFilterCondition != null) && (sizeFilterCondition.getValue() != null)) {
            int unitExponentIncrement = sizeFilterCondition.getUnitSequence();
            // Bytes = value * 2^(10 * (2 + unit sequence)), as in the ValtaNix provider: the search
            // UI's sequence 0 is MB, so a value of 3 at sequence 0 becomes 3,145,728.
            long valueInBytes = Math.round(Math.pow(2, 10 * (2 + unitExponentIncrement))) * sizeFilterCondition.getValue().intValue();

            // The limit type picks the pairs: MIN adds only minsize, MAX only maxsize, and EQUALS
            // adds both with the same byte count, so a value of 2 at sequence 1 gives
            // minsize=maxsize=2,147,483,648. Any other limit type, including null, adds neither.
            NumericFilter.LimitType limitType = searchFilter.getSizeFilterCondition().getLimitType();
            if (limitType == NumericFilter.LimitType.MIN || limitType == NumericFilter.LimitType.EQUALS) {
                params.add(new BasicNameValuePair(SearchQueryParameters.MIN_SIZE, String.valueOf(valueInBytes)));
            }
            if (limitType == NumericFilter.LimitType.MAX || limitType == NumericFilter.LimitType.EQUALS) {
                params.add(new BasicNameValuePair(SearchQueryParameters.MAX_SIZE, String.valueOf(valueInBytes)));
            }
        }

        return params;
    }

    @Override
    public HttpUriRequest createSearchQueryRequest(List<NameValuePair> nameValuePairs) throws IOException {
        HttpUriRequest httpUriRequest = createPostRequest("searchProvider.nzbIndex.searchQueryUrl", nameValuePairs);
        // With expect-continue off, HttpClient sends the POST body at once instead of first
        // waiting for a 100 Continue reply from the server.
        httpUriRequest.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        return httpUriRequest;
    }

    @Override
    public SearchResultsDeserializer createSearchResultsDeserializer() {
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
                // Returns total exactly as reported, with no cap, unlike the ValtaNix provider.
                return searchQueryResult.getTotal();
            }
        };
    }

    @Override
    public HttpRequestBase createNzbGenerationRequest(String searchResultId) throws IOException {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Only the result ID is sent, under the r[] name.
        parameters.add(new BasicNameValuePair(NzbGenerationParameters.ID, searchResultId));

        final HttpRequestBase request = createPostRequest("searchProvider.nzbIndex.nzbGenerationUrl", parameters);
        // Disable the expect-continue handshake for this service
        request.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        return request;
    }
}
