package com.valtanix.common.sort;

/**
 * Sort direction; toString gives the SQL keyword.
 */
public enum SortOrder
{
    ASCENDING("ASC"),
    DESCENDING("DESC");

    private final String keyword;

    private SortOrder(String keyword)
    {
        this.keyword = keyword;
    }

    public String toString()
    {
        return keyword;
    }
}
