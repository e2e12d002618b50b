package com.valtanix.browser.desktop.contentpane;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *****************************************************************************
 * Holds all the headers sent by the server
 */
public class HeaderModel {

    /**
     * Both maps hold copies of the entries passed to the setters, so later changes to the caller's
     * map don't show here.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, Collection<String>> messageIds = new HashMap<String, Collection<String>>();

    // the headers we should display (after hiding those which were meant for internal purpose)
    private Map<String, String> displayHeaders;


    /*
     *****************************************************************************
     * Replaces all the headers by the passed in headers map
     */
    public void setHeaders(Map<String, String> headers) {

        // Passing null clears all headers.
        this.headers.clear();
        if (headers != null)
            this.headers.putAll(headers);
    }


    /*
     *****************************************************************************
     * Returns a read-only view of the all the headers. 
     */
    public Map<String, String> getHeaders() {

        // The view reflects later calls to setHeaders.
        return Collections.unmodifiableMap(headers);
    }


    /*
     *****************************************************************************
     * Replaces all the messageIds by the passed in messageIds map
     */
    public void setMessageIds(Map<String, Collection<String>> messageIds) {

        this.messageIds.clear();
        // Passing null clears all message ids.
        if (messageIds != null)
            this.messageIds.putAll(messageIds);
    }


    /*
     *****************************************************************************
     * Returns a read-only view of the all the messageIds. 
     */
    public Map<String, Collection<String>> getMessageIds() {

        // Only the map is read-only; the inner collections are the caller's own objects and stay
        // modifiable.
        return Collections.unmodifiableMap(messageIds);
    }


    /*
     *****************************************************************************
     * Splits newsgroup's header by comma and returns the resulting newsgroup names
     * If the newsgroup header is not present, returns an empty list
     */
    public List<String> getNewsgroupNames() {

        // The key match is exact and case-sensitive. Parts are not trimmed, so "a.b, c.d" gives
        // "a.b" and " c.d". The returned list is fixed-size.
        if (headers.containsKey("NEWSGROUPS"))
            return Arrays.asList(headers.get("NEWSGROUPS")
                .split(","));

        return Collections.emptyList();
    }


    /*
    *****************************************************************************
    * Sets the map of headers we should display (after replacing the internal headers
    * by similar human-readable headers)
    */
    public void setDisplayHeaders(Map<String, String> displayHeaders) {
        // Stored as passed, without copying, unlike headers. Null until set.
        this.displayHeaders = displayHeaders;
    }

    /*
     *****************************************************************************
     * Gets the map of headers that we should display (after replacing the internal headers
     * by similar human-readable headers)
     */
    public Map<String, String> getDisplayHeaders() {
        return displayHeaders;
    }
}
