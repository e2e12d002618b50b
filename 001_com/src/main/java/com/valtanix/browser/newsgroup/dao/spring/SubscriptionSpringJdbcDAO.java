/*
 * Keeps Subscription rows keyed by newsgroup name: lists them all, merges name, offline-reading
 * flag and folder id, and deletes by name; insert does the same as merge.
 */
package com.valtanix.browser.newsgroup.dao.spring;

import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.browser.newsgroup.SubscriptionField;
import com.valtanix.browser.newsgroup.dao.SubscriptionDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;
import com.valtanix.common.util.SQLUtils;

import java.util.List;

public class SubscriptionSpringJdbcDAO extends SpringJdbcDAO<Subscription, String> implements SubscriptionDAO { 
	
	public SubscriptionSpringJdbcDAO() {
		super(SubscriptionField.values());
	}
	
	public List<Subscription> findAll() {
		return getSimpleJdbcTemplate().query("select * from " + tableName, rowMapper);
	}

	public void insert(Subscription subscription) {
		merge(subscription);
	}

	/**
	 * Bound values follow the order of the three fields given to SQLUtils.merge; changing one list
	 * means changing the other.
	 */
	public void merge(Subscription subscription) {
		String subscriptionInsertSql = SQLUtils.merge(tableName,
						SubscriptionField.NEWSGROUP_NAME,
						SubscriptionField.OFFLINE_READING_ENABLED,
						SubscriptionField.FOLDER_ID);
		getSimpleJdbcTemplate().update(subscriptionInsertSql,
						subscription.getNewsgroupName(),
						subscription.isOfflineReadingEnabled(),
						subscription.getFolderId());
	}

	/**
	 * Only the newsgroup name picks the row to delete.
	 */
	@Override
	public void delete(Subscription object) {
		String sqlStr = SQLUtils.delete(tableName, SubscriptionField.NEWSGROUP_NAME);
		getSimpleJdbcTemplate().update(sqlStr, object.getNewsgroupName());
	}
}
