/*
 * Builds a Subscription from the row's newsgroup name, offline-reading flag and folder id.
 */
package com.valtanix.browser.newsgroup.dao.spring;

import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.browser.newsgroup.SubscriptionField;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class SubscriptionRowMapper implements ParameterizedRowMapper<Subscription> {

	public Subscription mapRow(ResultSet rs, int rowNum) throws SQLException {
		Subscription subscription = new Subscription();
		subscription.setNewsgroupName((rs.getString(SubscriptionField.NEWSGROUP_NAME.getPersistenceName())));
		subscription.setOfflineReadingEnabled(rs.getBoolean(SubscriptionField.OFFLINE_READING_ENABLED.getPersistenceName()));
		// Folder id uses getObject so SQL NULL stays null instead of 0; getBoolean gives false for
		// a NULL flag.
		subscription.setFolderId((Long) rs.getObject(SubscriptionField.FOLDER_ID.getPersistenceName()));
		return subscription;
	}
}
