/*
 * Hibernate entity for one remembered search string and the time it was last used. The string is
 * fixed when the entity is constructed, while setTimestamp lets a repeated search refresh its
 * time.
 */
package com.valtanix.browser.tidbits;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One remembered search string with the time (ms since the epoch) it was last used, kept in
 * table "SearchHistoryImpl".
 */
@Entity
@Table(name = "SearchHistoryImpl")
public class SearchHistoryImpl {

    /**
     * Hibernate's increment generator assigns the highest stored id plus one.
     */
    @Id
    @GeneratedValue(generator = "increment")
    @GenericGenerator(name = "increment", strategy = "increment")
    private Long id;

    private String searchString;

    private long timestamp;

    /**
     * No-argument constructor for Hibernate to build the rows it loads.
     */
    public SearchHistoryImpl() {
    }

    public SearchHistoryImpl(String searchString, long timestamp) {
        this.searchString = searchString;
        this.timestamp = timestamp;
    }

    public String getSearchString() {
        return searchString;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "SearchHistoryImpl{id=" + id + ", searchString='" + searchString + "', timestamp=" + timestamp + '}';
    }
}
