/*
 * Data access for Subscription records keyed by String, with a query listing every subscription.
 */
package com.valtanix.browser.newsgroup.dao;

import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.common.dao.DAO;

import java.util.List;

public interface SubscriptionDAO extends DAO<Subscription, String> {

	public List<Subscription> findAll();
}
