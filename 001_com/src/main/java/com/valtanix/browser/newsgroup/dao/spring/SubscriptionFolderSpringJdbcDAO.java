/*
 * Keeps SubscriptionFolder rows in tableName: lists them all, merges a folder's id, name and
 * parent id, and deletes by id.
 */
package com.valtanix.browser.newsgroup.dao.spring;

import com.valtanix.browser.newsgroup.SubscriptionFolder;
import com.valtanix.browser.newsgroup.SubscriptionFolderField;
import com.valtanix.browser.newsgroup.dao.SubscriptionFolderDAO;
import com.valtanix.common.dao.spring.SpringJdbcDAO;
import com.valtanix.common.util.SQLUtils;

import java.util.List;

public class SubscriptionFolderSpringJdbcDAO extends SpringJdbcDAO<SubscriptionFolder, String> implements SubscriptionFolderDAO {

	public SubscriptionFolderSpringJdbcDAO() {
		super(SubscriptionFolderField.values());
	}
	
	public List<SubscriptionFolder> findAll() {
		return getSimpleJdbcTemplate().query("select * from " + tableName, rowMapper);
	}

	/**
	 * Values are passed in the same order as the three fields given to SQLUtils.merge.
	 */
	public void merge(SubscriptionFolder object) {
		String subscriptionFolderInsertSql = SQLUtils.merge(tableName, SubscriptionFolderField.ID,
				SubscriptionFolderField.NAME, SubscriptionFolderField.PARENTID);
		getSimpleJdbcTemplate().update(subscriptionFolderInsertSql, object.getId(), object.getName(), object.getParentId());
	}
	
	/**
	 * Deletes by id alone; the folder's name and parent id are ignored.
	 */
	@Override
	public void delete(SubscriptionFolder object) {
		String sqlQuery = SQLUtils.delete(tableName, SubscriptionFolderField.ID);
		getSimpleJdbcTemplate().update(sqlQuery, object.getId());
	}
}
