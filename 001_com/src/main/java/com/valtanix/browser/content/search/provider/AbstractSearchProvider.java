package com.valtanix.browser.content.search.provider;

import com.valtanix.Support;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.common.ApplicationRuntimeException;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.common.util.AppProperties;
import com.valtanix.nntp.model.UserCredentials;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

/**
 * Base for HTTP search providers. Subclasses build the query parameters, the requests and the JSON
 * deserializer. This class drives paging, authentication, headers and logging.
 */
public abstract class AbstractSearchProvider implements SearchProvider {
    private static final Logger log = Logger.getLogger(AbstractSearchProvider.class);

    private final UserCredentials userCredentials;
    protected final int pageSize;
    private final UserConfiguration userConfig;
    protected final Locale locale;
    private final String userAgent;

    protected AbstractSearchProvider(UserConfiguration userConfig, UserCredentials userCredentials, int pageSize,
            Locale locale) {
        this.userConfig = userConfig;
        this.userCredentials = userCredentials;
        this.pageSize = pageSize;
        this.locale = locale;
        // The User-Agent is "<application.name> <version> <revision>". If reading the properties
        // fails, it keeps whatever was appended before the exception, possibly nothing, and
        // construction still succeeds.
        StringBuilder userAgentBuilder = new StringBuilder();
        try {
            userAgentBuilder.append(AppProperties.getInstance().getProperty("application.name")).append(' ');
            userAgentBuilder.append(Support.getMimoVersion()).append(' ');
            userAgentBuilder.append(Support.getMimoRevision());
        }
        catch (IOException e) {
            log.error("Unable to retrieve application properties");
        }
        this.userAgent = userAgentBuilder.toString();
    }

    /**
     * Requests pages one after another until the reported total is covered. Every page goes
     * through the same handler, which pushes its results to the callback. searchCompleted is
     * called only after every page succeeds. Any exception is logged and rethrown without calling
     * it.
     */
    public void performSearch(SearchFilter searchFilter, SearchResultsCallback callback) throws Exception {
        HttpClient httpClient = null;
        try {
            log.info(String.format("Searching Usenet using %s", this.getClass().getSimpleName()));
            httpClient = createHttpClient(userCredentials);
            SearchResultsDeserializer jsonDeserializer = createSearchResultsDeserializer();
            SearchResponseHandler searchResponseHandler = new SearchResponseHandler(jsonDeserializer, searchFilter,
                    callback);
            long totalResults;
            // Counts the pages fetched so far. It is also passed as the page number, so the first
            // request asks for page 0.
            int numberPages = 0;
            long start = System.currentTimeMillis();
            do {
                List<NameValuePair> nameValuePairs = extractSearchQueryParameters(searchFilter, pageSize, numberPages);
                StringBuilder extractedParameters = new StringBuilder();
                for (Iterator<NameValuePair> iterator = nameValuePairs.iterator(); iterator.hasNext();) {
                    NameValuePair nameValuePair = iterator.next();
                    extractedParameters.append(nameValuePair.getName()).append("=");
                    // Mask the query if not debugging
                    if (nameValuePair.getName().equals("q") && !log.isDebugEnabled()) {
                        // The value of q is logged as asterisks of the same length; "abc" shows as
                        // "***".
                        extractedParameters.append(StringUtils.repeat("*", nameValuePair.getValue().length()));
                    }
                    else {
                        extractedParameters.append(nameValuePair.getValue());
                    }
                    if (iterator.hasNext()) {
                        extractedParameters.append(",");
                    }
                }
                HttpUriRequest httpUriRequest = createSearchQueryRequest(nameValuePairs);
                log.info(String.format("%s to %s [%s]", httpUriRequest.getMethod(), httpUriRequest.getURI(),
                        extractedParameters.toString()));
                // The handler returns the total reported by this page's response. It is read again
                // on every page, so a changed total moves the end of the loop.
                totalResults = httpClient.execute(httpUriRequest, searchResponseHandler);
                numberPages++;
            } while (totalResults > numberPages * pageSize);
            long elapsed = System.currentTimeMillis() - start;
            log.info(String.format("Found %d results in %s (average of %s per request)", totalResults,
                    DurationFormatUtils.formatDurationHMS(elapsed),
                    DurationFormatUtils.formatDurationHMS(elapsed / numberPages)));
            callback.searchCompleted();
        }
        catch (Exception e) {
            log.error("An error has occurred while performing a search", e);
            throw e;
        }
        finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Makes one request per call. A bad HTTP status reaches the callback through onException
     * rather than as an exception. Transport and I/O errors are logged and rethrown.
     */
    public void fetchNzb(SearchResult searchResult, NzbCallback callback) throws Exception {
        HttpClient httpClient = null;
        try {
            log.info(String.format("Getting NZB %s[%s]", this.getClass().getSimpleName(), searchResult.getId()));
            httpClient = createHttpClient(userCredentials);
            HttpUriRequest httpUriRequest = createNzbGenerationRequest(searchResult.getId());
            NzbResponseHandler nzbCreatorJsonHandler = new NzbResponseHandler(callback);
            httpClient.execute(httpUriRequest, nzbCreatorJsonHandler);
        }
        catch (Exception e) {
            log.error("An error has occurred while fetching an NZB", e);
            throw e;
        }
        finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * A new client is built per search or fetch, and the caller shuts it down. Without
     * credentials, no authentication interceptor is added.
     */
    private HttpClient createHttpClient(UserCredentials userCredentials) {
        // Creating the HttpClient
        DefaultHttpClient httpClient = new DefaultHttpClient();
        if (userCredentials != null) {
            // Adding User Credentials
            ServerCredentialsProvider serverCredentials = new ServerCredentialsProvider(userCredentials);
            httpClient.setCredentialsProvider(serverCredentials);
            // Inserted at index 0 so it runs before the client's built-in authentication step.
            // Basic credentials then go out on the first request instead of after a 401 challenge.
            httpClient.addRequestInterceptor(new AuthHttpRequestInterceptor(), 0);
        }
        // Fixing HTTP headers
        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                // This interceptor is appended after the built-in ones, so setHeader replaces any
                // User-Agent or Content-Type they set. Content-Type is forced on GET requests too.
                request.setHeader("User-Agent", userAgent);
                request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }
        });
        // Registered only if debug is enabled when the client is created. Changing the log level
        // later does not affect an existing client.
        if (log.isDebugEnabled()) {
            httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

                public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                    log.debug("Request Line: " + request.getRequestLine());
                    for (Header header : request.getAllHeaders()) {
                        log.debug(String.format("Request Header[\"%s\"] = \"%s\"", header.getName(), header.getValue()));
                    }

                }
            });
            httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
                public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                    log.debug("Response Status Line: " + response.getStatusLine());
                    for (Header header : response.getAllHeaders()) {
                        log.debug(String.format("Response Header[\"%s\"] = \"%s\"", header.getName(),
                                header.getValue()));
                    }
                }
            });
        }
        return httpClient;
    }

    /**
     * Creates a {@link SearchResultsDeserializer} appropriate to the Search
     * service provider used
     * 
     * @return a valid {@link SearchResultsDeserializer} instance
     */
    protected abstract SearchResultsDeserializer createSearchResultsDeserializer();

    /**
     * Extracts the parameters required for running the corresponding Search
     * service provider's query
     * 
     * @param searchFilter
     *            the search filter to use
     * @param numResults
     *            the number of results per page
     * @param pageNum
     *            the selected page number
     * @return a list of NameValuePairs with query parameters
     */
    protected abstract List<NameValuePair> extractSearchQueryParameters(SearchFilter searchFilter, int numResults,
            int pageNum);

    /**
     * Creates the search query request for the corresponding Search service
     * provider
     * 
     * @param nameValuePairs
     *            the nameValuePairs with the query parameters
     * @throws IOException
     *             for any error reading the application properties file
     * @return a valid {@link HttpUriRequest} instance ready to use
     */
    protected abstract HttpUriRequest createSearchQueryRequest(List<NameValuePair> nameValuePairs) throws IOException;

    /**
     * Creates the generate NZB request for the corresponding Search service
     * provider
     * 
     * @param searchId
     *            the searchId
     * @throws IOException
     *             for any error reading the application properties file
     * @return a valid {@link HttpUriRequest} instance ready to use
     */
    protected abstract HttpUriRequest createNzbGenerationRequest(String searchId) throws IOException;

    /**
     * Creates a pre-initialized HttpPost request
     * 
     * @param urlPropName
     *            the application.properties url name
     * @param nameValuePairs
     *            the list of name-value pair parameters
     * @return a valid {@link HttpPost} instance ready to use
     * @throws IOException
     *             for any error reading the application properties file
     */
    protected HttpPost createPostRequest(String urlPropName, List<NameValuePair> nameValuePairs) throws IOException {
        AppProperties appProperties = AppProperties.getInstance();
        String url = appProperties.getProperty(urlPropName);
        // A missing or blank URL property is a configuration error and stops request creation
        // immediately.
        if (StringUtils.isBlank(url)) {
            throw new ApplicationRuntimeException("Invalid application.properties - expecting to find " + urlPropName);
        }
        HttpPost httpPost = new HttpPost(url);
        // Parameters travel form-encoded in the body as UTF-8.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        httpPost.setEntity(entity);
        // Setting the language from the provider's locale, or the default one
        httpPost.addHeader("Accept-Language", locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage());
        return httpPost;
    }

    /**
     * Creates a pre-initialized HttpGet request
     * 
     * @param urlPropName
     *            the application.properties url name
     * @param nameValuePairs
     *            the list of name-value pair parameters
     * @return a valid {@link HttpGet} instance ready to use
     * @throws IOException
     *             for any error reading the application properties file
     */
    protected HttpGet createGetRequest(String urlPropName, List<NameValuePair> nameValuePairs) throws IOException {
        AppProperties appProperties = AppProperties.getInstance();
        String url = appProperties.getProperty(urlPropName);
        // Parameters are appended as a UTF-8 query string. [q=a b, n=10] gives url?q=a+b&n=10.
        HttpGet httpGet = new HttpGet(url + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"));
        // Setting the language from the provider's locale, or the default one
        httpGet.addHeader("Accept-Language", locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage());
        return httpGet;
    }
}
