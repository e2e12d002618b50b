/*
 * Builds a SubscriptionFolder from the current row's id, name and parent id columns.
 */
package com.valtanix.browser.newsgroup.dao.spring;

import com.valtanix.browser.newsgroup.SubscriptionFolder;
import com.valtanix.browser.newsgroup.SubscriptionFolderField;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class SubscriptionFolderRowMapper implements ParameterizedRowMapper<SubscriptionFolder> {

	public SubscriptionFolder mapRow(ResultSet rs, int rowNum) throws SQLException {
		SubscriptionFolder subscriptionFolder = new SubscriptionFolder();
		// getObject with a Long cast keeps SQL NULL as null where getLong would give 0; a driver
		// returning another type for these columns makes the cast throw ClassCastException.
		subscriptionFolder.setId((Long) rs.getObject(SubscriptionFolderField.ID.getPersistenceName()));
		subscriptionFolder.setName((rs.getString(SubscriptionFolderField.NAME.getPersistenceName())));
		subscriptionFolder.setParentId((Long) rs.getObject(SubscriptionFolderField.PARENTID.getPersistenceName()));
		return subscriptionFolder;
	}
}
