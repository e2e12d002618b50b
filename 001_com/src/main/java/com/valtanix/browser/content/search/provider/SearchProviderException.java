/*
 * IOException subtype, so it can be thrown from a ResponseHandler, whose handleResponse declares
 * only IOException. It keeps the HttpResponse that caused the failure so callers can inspect its
 * status.
 */
package com.valtanix.browser.content.search.provider;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class SearchProviderException extends IOException {
    private static final long serialVersionUID = 1L;
    private final HttpResponse response;

    public SearchProviderException(HttpResponse response) {
        super();
        this.response = response;
    }

    public SearchProviderException(Throwable cause, HttpResponse response) {
        super(cause);
        this.response = response;
    }

    public SearchProviderException(String message, HttpResponse response) {
        super(message);
        this.response = response;
    }

    public SearchProviderException(String message, Throwable cause, HttpResponse response) {
        super(message, cause);
        this.response = response;
    }

    public HttpResponse getResponse() {
        return response;
    }
}
