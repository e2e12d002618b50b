/*
 * Event announcing that a newsgroup's content list was filled from one or more fetched overview
 * ranges. The single-range constructor wraps its range in a SimpleOverviewRangeSet and delegates,
 * so every instance stores a range set. getDetailParameters supplies the newsgroup, the ranges and
 * their total for the event's detail text.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.OverviewRange;
import com.valtanix.common.OverviewRangeSet;
import com.valtanix.common.SimpleOverviewRangeSet;
import com.valtanix.common.event.DetailSupplier;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

public class ContentListPopulatedEvent extends Event implements DetailSupplier {

    private final Newsgroup newsgroup;
    private final OverviewRangeSet fetchedRanges;

    public ContentListPopulatedEvent(EventSource source, Newsgroup newsgroup, OverviewRange fetchedOverviewRange) {
        this(source, newsgroup, new SimpleOverviewRangeSet(fetchedOverviewRange));
    }

    public ContentListPopulatedEvent(EventSource source, Newsgroup newsgroup, OverviewRangeSet fetchedRanges) {
        super(source);
        this.newsgroup = newsgroup;
        this.fetchedRanges = fetchedRanges;
    }

    public Newsgroup getNewsgroup() {
        return newsgroup;
    }

    public Object[] getDetailParameters() {
        return new Object[] {
            newsgroup,
            fetchedRanges,
            fetchedRanges.getTotalInSet()
        };
    }

    public OverviewRangeSet getFetchedRanges() {
        return fetchedRanges;
    }
}
