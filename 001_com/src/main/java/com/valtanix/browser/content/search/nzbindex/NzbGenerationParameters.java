package com.valtanix.browser.content.search.nzbindex;

/**
 * The parameters used when retrieving the NZB file for an individual result
 * item. These are used in a HTTP request to specify the search result:
 *
 * <p>The following parameters are used:
 *
 * <ul>
 * <li>r[]</li>
 * <li>f[]</li>
 * </ul>
 *
 */
// CHECKSTYLE:OFF
class NzbGenerationParameters {
// CHECKSTYLE:ON
    /** The internal ID corresponding to the NZB item. */
    static final String ID = "r[]";
    /** The file Id. */
    static final String FILE_ID = "f[]";

    /**
     * Private constructor so that the class cannot be instantiated.
     */
    private NzbGenerationParameters() {};
}
