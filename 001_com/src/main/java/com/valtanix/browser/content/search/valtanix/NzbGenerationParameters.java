package com.valtanix.browser.content.search.valtanix;

/**
 * The parameters used when retrieving the NZB file for an individual result
 * item. These are used in a HTTP request to specify the search result:
 *
 * <p>The following parameters are used:
 *
 * <ul>
 * <li>id</li>
 * <li>fileId</li>
 * </ul>
 *
 */
class NzbGenerationParameters {
    /** The internal ID corresponding to the NZB item. */
    static final String ID = "id";
    /** The file Id. */
    static final String FILE_ID = "fileId";

    /**
     * Private constructor so that the class cannot be instantiated.
     */
    private NzbGenerationParameters() {};
}
