package com.valtanix.browser.content.search.valtanix;

/**
 * The parameters used for a search query. These are used in a HTTP request
 * to specify the search results:
 *
 * <p>The following parameters are used:
 *
 * <ul>
 * <li>q</li>
 * <li>page</li>
 * <li>age</li>
 * <li>minSize</li>
 * <li>maxSize</li>
 * <li>pageSize</li>
 * <li>group</li>
 * <li>sort</li>
 * <li>poster</li>
 * <li>isComplete</li>
 * </ul>
 *
 */
class SearchQueryParameters {

    /** The query string. */
    static final String Q = "q";
    /** The result page. */
    static final String PAGE = "page";
    /** The age. */
    static final String AGE = "age";
    /** The minimum file size. */
    static final String MIN_SIZE = "minSize";
    /** The maximum file size. */
    static final String MAX_SIZE = "maxSize";
    /** The page size. This corresponds to the number of results per page. */
    static final String PAGE_SIZE = "pageSize";
    /** The group field name. */
    static final String GROUP = "group";
    /** The sort field name. */
    static final String SORT = "sort";
    /** The poster field name. */
    static final String POSTER = "poster";
    /** The complete field name. This specifies if the search should return
     * results that are complete or incomplete. */
    static final String IS_COMPLETE = "isComplete";

    /**
     * Private constructor so that the class cannot be instantiated.
     */
    private SearchQueryParameters() {};
}
