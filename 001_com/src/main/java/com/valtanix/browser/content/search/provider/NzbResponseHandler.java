/*
 * Delivers a generated NZB for fetchNzb through NzbCallback rather than as a return value: a
 * successful body goes to onNzb as a string, and a status outside 200–399 goes to onException with
 * the status line. Unlike SearchResponseHandler it does not throw on a bad status, so fetchNzb's
 * catch block never sees that case.
 */
package com.valtanix.browser.content.search.provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.log4j.Logger;

class NzbResponseHandler implements ResponseHandler<Void> {
    private static final Logger log = Logger.getLogger(NzbResponseHandler.class);
    private final NzbCallback nzbCallback;

    NzbResponseHandler(NzbCallback nzbCallback) {
        this.nzbCallback = nzbCallback;
    }

    public Void handleResponse(final HttpResponse response) throws IOException {
        if (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 400) {
            log.error("Invalid response from server: " + response.getStatusLine());
            nzbCallback.onException(String.format("Invalid response from server: %s", response.getStatusLine()));
        }
        else {
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            // The response may be gzip-encoded
            if ((contentEncoding != null) && "gzip".equals(contentEncoding.getValue())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            // IOUtils.toString reads the whole stream using the platform default charset.
            String nzb = IOUtils.toString(inputStream);
            nzbCallback.onNzb(nzb);
        }
        // Void handler: the result travels only through the callback.
        return null;
    }
}
