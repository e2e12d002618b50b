package com.valtanix.workengine.event.events;

/**
 * An event that indicates search listeners should be cancelled
 */
public class SearchResultsResetEvent extends MimoEvent {
    /**
     * Only an id is carried; no description or payload is attached.
     */
    public SearchResultsResetEvent(long id) {
        super(id);
    }
}
