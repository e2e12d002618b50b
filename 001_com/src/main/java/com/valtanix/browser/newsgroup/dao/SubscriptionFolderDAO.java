/*
 * Data access for SubscriptionFolder records keyed by String, with merge to save a folder and a
 * query listing every folder.
 */
package com.valtanix.browser.newsgroup.dao;

import com.valtanix.browser.newsgroup.SubscriptionFolder;
import com.valtanix.common.dao.DAO;

import java.util.List;

public interface SubscriptionFolderDAO extends DAO<SubscriptionFolder, String> {

	public void merge(SubscriptionFolder subscriptionFolder);
	public List<SubscriptionFolder> findAll();
}
