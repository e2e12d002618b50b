/*
 * Narrower SearchProviderException that SearchResponseHandler throws for an HTTP status outside
 * 200–399. It lets callers tell a refused request apart from a JSON parse failure, which uses the
 * base class.
 */
package com.valtanix.browser.content.search.provider;

import org.apache.http.HttpResponse;

public class SearchRequestException extends SearchProviderException {
    private static final long serialVersionUID = 1L;

    public SearchRequestException(Throwable cause, HttpResponse response) {
        super(cause, response);
    }

    public SearchRequestException(String message, Throwable cause, HttpResponse response) {
        super(message, cause, response);
    }

    public SearchRequestException(String message, HttpResponse response) {
        super(message, response);
    }

    public SearchRequestException(HttpResponse response) {
        super(response);
    }
}
