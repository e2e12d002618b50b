package com.valtanix.browser.newsgroup.trend.dao;

import com.valtanix.browser.newsgroup.trend.SampledData;
import com.valtanix.common.dao.DAO;

/**
 * Provides support for reading, writing and deleting SampledData in the preferences store.
 * 
 */
public interface SampledDataDAO extends DAO<SampledData, String> {

    /**
     * Find sampling Data for a newsgroup
     * 
     * @param newsgroupName
     *            the newsgroup associated with the data to be retrieved
     * @return the SampledData for the newsgroup, or null if none exists
     */
    SampledData find(String newsgroupName);

    /**
     * Delete all data from the preferences store associated with caching Trend data
     */
    public void clear();
    
    /**
     * Delete sampling data for a newsgroup
     * 
     * @param newsgroupName
     *            the newsgroup whose data is to be deleted
     */
    public void delete(String newsgroupName);
}
