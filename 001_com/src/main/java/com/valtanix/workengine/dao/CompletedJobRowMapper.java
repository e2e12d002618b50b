/*
 * Maps one row of the CompletedJob table to a CompletedJob, turning the name columns back into
 * enums and deserializing the parameters blob.
 */
package com.valtanix.workengine.dao;

import com.valtanix.workengine.job.CompletedJob;
import com.valtanix.workengine.job.JobParameters;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.JobType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class CompletedJobRowMapper implements ParameterizedRowMapper<CompletedJob> {

	public CompletedJob mapRow(ResultSet rs, int rowNum) throws SQLException {
		// An unknown jobType or jobState name makes valueOf throw an IllegalArgumentException.
		return new CompletedJob(
			rs.getLong("id"),
			JobType.valueOf(rs.getString("jobType")),
			JobParameters.deserializeFromBlob(rs.getBlob("jobParameters")),
			JobState.valueOf(rs.getString("jobState")),
			rs.getDate("completionDate")
		);
	}

}
