package com.valtanix.common.sort;

/**
 * Writes its ordering terms into a query being built. tablePrefix may be null, as CompoundSort
 * always passes.
 */
public interface Sort
{
    /*
     * Appends this sort's ordering terms to the query being built
     */
    public void appendToQueryStringBuilder(StringBuilder queryStringBuilder, String tablePrefix);
}
