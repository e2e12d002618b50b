package com.valtanix.browser.newsgroup.dao;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.dao.DAO;
import com.valtanix.common.filter.KeyWordFilter;
import com.valtanix.common.paging.Page;
import com.valtanix.common.sort.Sort;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Storage for newsgroups keyed by name. Besides the newsgroup rows and their overview ranges, it
 * keeps one timestamp for the last newsgroup list refresh. Callers compare that timestamp with the
 * date the news server reports to decide whether the list must be fetched again.
 */
public interface NewsgroupDAO extends DAO<Newsgroup, String> {

	/**
	 * Find all newsgroups that satisfy the filter and sort conditions, and return
	 * the subset defined by the offset and limit parameters.
	 */
	public Page<Newsgroup> findAllWithConditions(KeyWordFilter filter, 
			com.valtanix.common.sort.Sort sort, int start, int limit);
	/**
	 * Find all newsgroups with substring matching searchText, and return the subset of results
	 * starting at start consisting of no more than limit elements.
	 */
	public Page<Newsgroup> findBySubstring(String searchText, int start, int limit);
	
	/**
	 * Merge the provided list of newsgroups into the datastore in as few transactions as
	 * possible. Note that the newsgroup entities are required to be "visible" in the newsgrou
	 * browser to ensure they persist. I.e., the newsgroup name, number of articles, high
	 * and low article indexes and the overview ranges must all be non-null.
	 */
	public void mergeBatch(List<Newsgroup> newsgrouplist);
	
	/**
	 * Get the names of the newsgroups that the content cache knows about.
	 */
	public List<String> getNewsgroupNamesInCache();
	
	/**
	 * Update the database with the provided newsgroups. Only the fields that the newsgroup
	 * browser tracks for the newsgroup will be updated.
	 * <p>
	 * Note that updateBatch does not delete overview range records from the database. If the
	 * provided newsgroups have deleted any overview ranges, no action will be taken on those.
	 * For complete control of newsgroup state, use {@link #mergeBatch(List<Newsgroup>)}
	 * 
	 * @param newsgroups
	 */
	public void updateBatch(List<Newsgroup> newsgroups);
	
	/**
	 * Sets the last time that the newsgroup list was updated. The time is passed in
	 * along with the TimeZone of the news server. The date will be adjusted so that
	 * it is relative to the same time zone as when it was retrieved, so that when
	 * the next comparison with the news server's last updated date is made, the
	 * client will not have to make a new inquiry if it is not needed.
	 * 
	 * @param lastUpdated
	 * @param timeZone
	 * @return
	 */
	public Date setNewsgroupListLastUpdated(Date lastUpdated, TimeZone timeZone);
	
	/**
	 * Returns the date that the newsgroup list was last updated. The date should
	 * already be relative to the news server's timezone so it can be compared
	 * with the date the news server returns.
	 * 
	 * @return
	 */
	public Date getNewsgroupListLastUpdated();
}
