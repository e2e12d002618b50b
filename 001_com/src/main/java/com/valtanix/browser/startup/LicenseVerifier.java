package com.valtanix.browser.startup;

import com.google.gson.GsonBuilder;
import com.valtanix.Support;
import com.valtanix.browser.AbstractHttpProvider;
import com.valtanix.browser.content.search.provider.LongJsonDeserializer;
import com.valtanix.common.ApplicationRuntimeException;
import com.valtanix.common.util.AppProperties;
import com.valtanix.common.util.LocalStringProvider;
import com.valtanix.nntp.model.UserCredentials;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.log4j.Logger;

/**
 * Submits license and version verification requests to the license verification service and supplies the result in
 * the form of LicenseVerifyResult.
 * 
 */
public class LicenseVerifier extends AbstractHttpProvider
{

    private static final Logger log = Logger.getLogger(LicenseVerifier.class);

    /**
     * This is a property key, not a URL. The service address is read from AppProperties under this
     * name.
     */
    private static final String LICENSE_VERIFY_SERVER_URL = "licenseVerifier.valtanix.serviceUrl";

    /**
     * Validates the user and the running version using the platform details of the current system.
     */
    public static LicenseVerifyResult validateUserAndVersion(UserCredentials credentials, LocalStringProvider localStringProvider)
    {
        return validateUserAndVersion(credentials,
                                     Support.getSystem(),
                                     Support.getPlatformName(),
                                     Support.getPlatformVersion(),
                                     Support.getMimoVersion(),
                                     Support.getMimoRevision(),
                                     localStringProvider);
    }

    /**
     * Validates the user and the given version details against the license verification service, following up to
     * three redirects.
     */
    public static LicenseVerifyResult validateUserAndVersion(UserCredentials credentials,
                                                         String system,
                                                         String platformName,
                                                         String platformVersion,
                                                         String mimoVersion,
                                                         String mimoRevision,
                                                         LocalStringProvider localStringProvider)
    {
        // The arguments are positional: system is stored as the request's licenseKey, and
        // platformName as its platformId.
        LicenseVerifyRequest licenseVerifyRequest = new LicenseVerifyRequest(credentials,
                                               system,
                                               platformName,
                                               platformVersion,
                                               mimoVersion,
                                               mimoRevision);

        // A new client is made for each call. Its connection manager is shut down in the finally
        // block, so the client is not usable after this method returns.
        final HttpClient client = createJsonClient(credentials, null);
        final LicenseVerificationJsonDeserializer jsonDeserializer = createJsonDeserializer();
        final LicenseVerificationResponseHandler responseHandler = new LicenseVerificationResponseHandler(jsonDeserializer,
                                                                                                       localStringProvider);
        
        int redirectsLeft = 0;
        long originalStart = -1;
        LicenseVerifyResponse response = null;
        try
        {
            HttpUriRequest request = createRequest(licenseVerifyRequest, null);
            log.info(String.format("Validating user and version: %s, %s", request.getMethod(), request.getURI()));
            // Counts every request sent, the first included. At most three requests go out, so at
            // most two redirects are followed.
            int numRedirectsAttempted = 0;
            do
            {
                // After a forward response, the same request data is posted again to the redirect
                // URI.
                if (response != null && response.isForward())
                {
                    request = createRequest(licenseVerifyRequest, response.getRedirectUrl());
                }

                // The handler runs inside execute. A response that fails to parse arrives here as
                // an IOException.
                response = client.execute(request, responseHandler);

                numRedirectsAttempted++;

            }
            while (response != null && response.isForward() && numRedirectsAttempted < 3);

            /**
             * We maxed out on the requests and just fail with an "Exception" type response.
             */
            if (numRedirectsAttempted >= 3)
            {
                return LicenseVerifyResult.buildException("Caught too many redirects from the server.  Failing out.");
            }
        }
        catch (IOException ex)
        {
            // Network and parse failures end in an exception result instead of propagating to the
            // caller.
            log.error("Unable to perform license verification", ex);
            return LicenseVerifyResult.buildException("Unable to perform license verification", ex);
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }

        // response is null here when the server sent a blank body.
        return LicenseVerifyResult.buildFromResponse(response, licenseVerifyRequest, localStringProvider);
    }

    /**
     * This method will properly create a request for a given LicenseVerifyRequest and a specified URI for submission
     * to the server.
     * 
     * @param licenseVerifyRequest
     *            The license verification request.
     * @param serviceUri
     *            The service URI. Note that if this is <code>null</code> then the URI will be retrieved from
     *            Configuration.
     */
    protected static HttpUriRequest createRequest(LicenseVerifyRequest licenseVerifyRequest, URI serviceUri) throws IOException
    {
        // Only the first request reads the configured URL; redirects pass their own URI. A blank
        // property throws ApplicationRuntimeException. It is unchecked, so the IOException handler
        // in validateUserAndVersion does not catch it.
        if (serviceUri == null)
        {
        	String verificationUrl = AppProperties.getInstance().getProperty(LICENSE_VERIFY_SERVER_URL);
        	if (StringUtils.isBlank(verificationUrl)){
        		throw new ApplicationRuntimeException("Invalid application.properties - expecting to find " + LICENSE_VERIFY_SERVER_URL);
        	}
            return createJsonPostRequest(verificationUrl, licenseVerifyRequest);
        }
        else
        {
            return createJsonPostRequest(serviceUri, licenseVerifyRequest);
        }
    }

    /**
     * This method ensures that none of the provided parameter values is blank.
     * 
     * @param params
     *            The parameters, each given as value followed by name.
     * 
     * @return A <code>List<NameValuePair></code> type structure with the name/value pairs if none of the values is
     *         blank.
     */
    private static List<NameValuePair> checkBlankAndMakeParameterList(String[]... params)
    {
        List<NameValuePair> retValue = new LinkedList<NameValuePair>();
        for (String[] nextParam : params)
        {
            if (StringUtils.isBlank(nextParam[0]))
            {
                throw new IllegalArgumentException(String.format("%s may not be blank", nextParam[1]));
            }
            retValue.add(new ParameterNameValuePair(nextParam[1], nextParam[0]));
        }

        return retValue;
    }

    /**
     * This method will return an anonymous class which can be used to make a new deserializer.
     */
    protected static LicenseVerificationJsonDeserializer createJsonDeserializer()
    {
        // A new Gson instance is built on every call. fromJson may throw JsonParseException, which
        // the response handler turns into an IOException.
        return new LicenseVerificationJsonDeserializer()
        {

            @Override
            public LicenseVerifyResponse deserializeResult(String json)
            {
                // An empty response is logged and turned into a null result
                if (StringUtils.isBlank(json))
                {
                    log.error("The search service sent back an empty response.");
                    return null;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();

                // Use the same deserializer for both primitive and boxed longs
                LongJsonDeserializer longTypeAdapter = new LongJsonDeserializer();
                gsonBuilder.registerTypeAdapter(Long.TYPE, longTypeAdapter);
                gsonBuilder.registerTypeAdapter(Long.class, longTypeAdapter);

                return gsonBuilder.create().fromJson(json, LicenseVerifyResponse.class);

            }
        };
    }

    /**
     * A simple <code>NameValuePair</code> of String types used as a request parameter.
     * 
     */
    private static class ParameterNameValuePair implements NameValuePair
    {

        /**
         * No setters exist, so name and value never change after construction.
         */
        private String name;
        private String value;

        public ParameterNameValuePair(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getValue()
        {
            return value;
        }

    }

}
