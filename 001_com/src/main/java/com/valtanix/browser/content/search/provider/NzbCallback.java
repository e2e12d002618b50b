package com.valtanix.browser.content.search.provider;

/**
 * For each response received, exactly one of these methods is called.
 */
public interface NzbCallback {
    /**
     * The callback to use when receiving a generated NZB
     * 
     * @param nzb
     *            the retrieved NZB data
     * 
     */
    void onNzb(String nzb);

    /**
     * Receives the status line text when the server rejects the request.
     */
    void onException(String message);
}
