package com.valtanix.browser.content.search.valtanix;

/**
 * Gson form of the ValtaNix search response: the nzbindex form plus "maxTotal",
 * {"total": N, "maxTotal": M, "results": [Result...]}; the provider uses min(total, maxTotal).
 */
class SearchQueryResult extends com.valtanix.browser.content.search.nzbindex.SearchQueryResult {
    private long maxTotal;

    public long getMaxTotal() {
        return maxTotal;
    }
}
