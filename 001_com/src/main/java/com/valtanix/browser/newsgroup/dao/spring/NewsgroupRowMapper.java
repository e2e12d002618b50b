/*
 * Builds a Newsgroup from the current result-set row by reading its name, article count estimate,
 * low and high indexes and last-updated timestamp under the persistence names from NewsgroupField.
 * Overview ranges are not set here. getLong reads a SQL NULL count or index as 0.
 */
package com.valtanix.browser.newsgroup.dao.spring;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupField;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class NewsgroupRowMapper implements ParameterizedRowMapper<Newsgroup> {

	public Newsgroup mapRow(ResultSet rs, int rowNum) throws SQLException {
		Newsgroup newsgroup = new Newsgroup();
		newsgroup.setName(rs.getString(NewsgroupField.NAME.getPersistenceName()));
		newsgroup.setArticleCountEstimate(rs.getLong(NewsgroupField.ARTICLE_COUNT_ESTIMATE.getPersistenceName()));
		newsgroup.setLowArticleIndex(rs.getLong(NewsgroupField.LOW_ARTICLE_INDEX.getPersistenceName()));
		newsgroup.setHighArticleIndex(rs.getLong(NewsgroupField.HIGH_ARTICLE_INDEX.getPersistenceName()));
		newsgroup.setLastUpdated(rs.getTimestamp(NewsgroupField.LAST_UPDATED.getPersistenceName()));
		return newsgroup;
	}
}
