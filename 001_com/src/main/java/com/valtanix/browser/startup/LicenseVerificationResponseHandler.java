package com.valtanix.browser.startup;

import com.google.gson.JsonParseException;
import com.valtanix.browser.content.search.provider.SearchRequestException;
import com.valtanix.common.util.LocalStringProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

/**
 * This class provides a mechanism to handle the retrieval of a JSON-type response and to perform runtime conversion in
 * order to aid JSON to Object deserialization. This handler should properly be able to determine the exact response
 * status-wise and it does handle a decompression of the data if it happens to come gzip encoded.
 * 
 */
public class LicenseVerificationResponseHandler implements ResponseHandler<LicenseVerifyResponse>
{
	private static final Logger log = Logger.getLogger(LicenseVerificationResponseHandler.class);

	private final LicenseVerificationJsonDeserializer jsonDeseralizer;
	private HttpContext context;
	private LocalStringProvider localStringProvider;

	public LicenseVerificationResponseHandler(LicenseVerificationJsonDeserializer jsonDeseralizer, LocalStringProvider localStringProvider)
	{
		this.jsonDeseralizer = jsonDeseralizer;
		this.context = context;
		this.localStringProvider = localStringProvider;
	}

	public LicenseVerifyResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException
	{
		// Statuses below 200, or 400 and above, are thrown as SearchRequestException. Only 2xx and
		// 3xx reach the code below.
		if (response.getStatusLine().getStatusCode() < 200 || 400 <= response.getStatusLine().getStatusCode())
		{
			throw new SearchRequestException(response);
		}

		// If the status is between 300 and 399 then this is a redirection and we should look for the location header
		if (response.getStatusLine().getStatusCode() < 400 && response.getStatusLine().getStatusCode() >= 300)
		{

			URI redirectTo = null;

			try
			{
				// A 3xx without a location header, or whose location is not a valid URI, becomes a
				// failed response with code 501 rather than an exception.
				Header locationHeader = response.getFirstHeader("location");

				if (locationHeader == null)
				{
					throw new ProtocolException("Received redirect response " + response.getStatusLine()
							+ " but no location header");
				}

				String location = locationHeader.getValue();
				if (log.isDebugEnabled())
				{
					log.debug("Redirect requested to location '" + location + "'");
				}

				try
				{
					// The location is URL-decoded before it is parsed, so a %-escaped location is
					// accepted.
					redirectTo = new URI(URLDecoder.decode(location, "utf-8"));
				}
				catch (URISyntaxException ex)
				{
					throw new ProtocolException("Invalid redirect URI: " + location, ex);
				}

			} catch (ProtocolException ex) {
            	log.error(ex);
            	return LicenseVerifyResponse.buildFailedResponseForException(ex, localStringProvider);
            }
			

			// The body of a redirect is never read. The caller follows getRedirectUrl instead.
			return LicenseVerifyResponse.buildRedirectResponse(redirectTo);
		}

		final HttpEntity responseEntity = response.getEntity();
		BufferedReader reader;

		// Decompression happens only when the header value is exactly "gzip". Either way, the
		// reader uses the platform default charset.
		Header encoding = response.getFirstHeader("Content-Encoding");
		if (encoding != null && "gzip".equals(encoding.getValue()))
		{

			reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(responseEntity.getContent())));
		}
		else
		{

			reader = new BufferedReader(new InputStreamReader(responseEntity.getContent()));
		}

		StringBuilder sb = new StringBuilder();
		String line = null;
		// Line breaks are dropped while joining; JSON does not depend on them.
		while ((line = reader.readLine()) != null)
		{
			sb.append(line);
		}
		String rawResponse = sb.toString();

		LicenseVerifyResponse result = null;
		try
		{
			// A blank body deserializes to null rather than failing.
			result = jsonDeseralizer.deserializeResult(rawResponse);
		}
		catch (JsonParseException ex)
		{

			log.error("Unable to parse the following JSON string:\n" + rawResponse);
			// A parse failure turns into an IOException, which LicenseVerifier reports as a failed
			// verification.
			throw new IOException(ex.getMessage(), ex.getCause());
		}

		// The result has been parsed into an object however since we are
		// worried about useless memory accumulating we should release this
		// data.
		responseEntity.consumeContent();

		return result;
	}

}
