/*
 * Turns a result-set row into an OverviewRange holding only its start and end columns as low and
 * high bounds; the retrieved date stored with a range is not read back.
 */
package com.valtanix.browser.newsgroup.dao.spring;

import com.valtanix.browser.newsgroup.OverviewRangeField;
import com.valtanix.common.OverviewRange;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class OverviewRangeRowMapper implements ParameterizedRowMapper<OverviewRange> {

	public OverviewRange mapRow(ResultSet rs, int rowNum) throws SQLException {
		long low = rs.getLong(OverviewRangeField.START.getPersistenceName());
		long high = rs.getLong(OverviewRangeField.END.getPersistenceName());
		return new OverviewRange(low,high);
	}
}
