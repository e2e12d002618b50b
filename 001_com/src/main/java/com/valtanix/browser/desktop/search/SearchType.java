/*
 * Lists the search types offered to the user, and each one holds a display label looked up in the
 * GLOBAL message bundle under its key.
 */
package com.valtanix.browser.desktop.search;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

/**
 * List of the search types available with display data
 */
public enum SearchType {
    
    NEWSGROUP(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "FindAGroup")),
    NZBINDEX_SEARCH_PROVIDER(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "SearchUsenetUsingNZBIndex")),
    MIMO_SEARCH_PROVIDER(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "SearchUsenetUsingMimo")),
    RESULTS(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "SearchInResults"));
    /**
     * Labels are looked up once, when the enum is initialised, and not on each getLabel call.
     */
    private final String label;
    
    private SearchType(String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return (this.label);
    }
}
