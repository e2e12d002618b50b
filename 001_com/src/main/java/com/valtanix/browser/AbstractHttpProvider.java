/*
 * Builds Apache HttpClient instances that set user agent, accept-encoding, content-type and an
 * optional language header on every request, and that optionally add server credentials and debug
 * logging of headers. createHttpClient gives a form-encoded client with the default redirect
 * handling, while createJsonClient gives a JSON client whose redirect handler declines every
 * redirect. createJsonPostRequest turns any object into a UTF-8 JSON body with Gson. The user
 * agent string is built once and then cached in a static field shared by all clients.
 */
package com.valtanix.browser;

import com.google.gson.Gson;
import com.valtanix.Support;
import com.valtanix.browser.content.search.provider.AuthHttpRequestInterceptor;
import com.valtanix.browser.content.search.provider.ServerCredentialsProvider;
import com.valtanix.common.util.AppProperties;
import com.valtanix.nntp.model.UserCredentials;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public abstract class AbstractHttpProvider {
	private static final Logger log = Logger.getLogger(AbstractHttpProvider.class);

	/**
	 * Null until the first getUserAgent call fills it; after that the cached value is reused for
	 * the rest of the process.
	 */
	private static String userAgent = null;

	/**
	 * Joins application.name, the version and the revision with single spaces, e.g. "<name> 0.2.5
	 * 3999". If reading the properties throws, the try block stops before anything is appended, so
	 * the empty string is cached and sent from then on.
	 */
	private static String getUserAgent() {
		if (userAgent == null) {
			StringBuilder builder = new StringBuilder();
			try {
				builder.append(AppProperties.getInstance().getProperty("application.name")).append(' ');
				builder.append(Support.getMimoVersion()).append(' ');
				builder.append(Support.getMimoRevision());
			} catch (IOException e) {
				log.error("Unable to retrieve application properties");
			}

			userAgent = builder.toString();
		}
		return userAgent;
	}

	/**
	 * A null credentials argument skips authentication setup, and a null redirectHandler leaves
	 * the client's default redirect handling in place; encoding and contentType are written into
	 * every request as given.
	 */
	protected static DefaultHttpClient createClient(UserCredentials credentials, final String encoding, final String contentType, RedirectHandler redirectHandler, final Locale locale) {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		if (credentials != null) {
			httpClient.setCredentialsProvider(new ServerCredentialsProvider(credentials));
			// Index 0 puts the authentication interceptor ahead of every interceptor added after
			// it.
			httpClient.addRequestInterceptor(new AuthHttpRequestInterceptor(), 0);
		}

		// Set HTTP Headers
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
				request.setHeader("User-Agent", getUserAgent());
				request.setHeader("Accept-Encoding", encoding);
				request.setHeader("Content-Type", contentType);
				
				// Only the language code is sent, e.g. Locale.GERMANY gives "de" with no country
				// part.
				if (locale != null) {
					request.setHeader("Accept-Language", locale.getLanguage());				
				}
			}
		});

		// Log HTTP Headers for HTTP Requests
		if (log.isDebugEnabled()) {
			httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
				public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
					log.debug("Request Line: " + request.getRequestLine());
					for (Header header : request.getAllHeaders()) {
						log.debug(String.format("Request Header[\"%s\"] = \"%s\"", header.getName(), header.getValue()));
					}
				}
			});

			// Log HTTP Headers for HTTP Responses
			httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
				public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
					log.debug("Response Status Line: " + response.getStatusLine());
					for (Header header : response.getAllHeaders()) {
						log.debug(String.format("Response Header[\"%s\"] = \"%s\"", header.getName(), header.getValue()));
					}

				}
			});
		}

		// Set Redirect Handler
		if (redirectHandler != null) {
			httpClient.setRedirectHandler(redirectHandler);
		}

		return httpClient;
	}

	protected static HttpClient createHttpClient(UserCredentials credentials, Locale locale) {
		return createClient(credentials, "gzip,deflate", "application/x-www-form-urlencoded", null, locale);
	}

	protected static HttpClient createJsonClient(UserCredentials credentials, Locale locale) {
		// Returning false makes the client hand any 3xx response back to the caller instead of
		// following it.
		return createClient(credentials, "gzip,deflate", "application/json", new DefaultRedirectHandler() {
			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				return false;
			}
		}, locale);
	}

	/**
	 * Serializes entityData with a new Gson instance and sends it as a UTF-8 body typed
	 * application/json; the URI overload below does the same thing.
	 */
	protected static HttpPost createJsonPostRequest(String url, Object entityData) throws IOException {
		HttpPost httpPost = new HttpPost(url);

		Gson gson = new Gson();
		StringEntity data = new StringEntity(gson.toJson(entityData), HTTP.UTF_8);
		data.setContentType("application/json");
		httpPost.setEntity(data);

		return httpPost;
	}

	protected static HttpPost createJsonPostRequest(URI uri, Object entityData) throws IOException {
		HttpPost httpPost = new HttpPost(uri);

		Gson gson = new Gson();
		StringEntity data = new StringEntity(gson.toJson(entityData), HTTP.UTF_8);
		data.setContentType("application/json");
		httpPost.setEntity(data);

		return httpPost;
	}

}
