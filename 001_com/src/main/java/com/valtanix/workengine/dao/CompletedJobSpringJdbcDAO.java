/*
 * Persists finished jobs across two tables: one row per job in CompletedJob and one row per result
 * entry in CompletedJobResultsMap, linked by completedJobId. insert assigns a new id from a
 * database sequence before writing, and delete removes the job's rows from both tables. findAll
 * loads all jobs first, deletes those that no longer deserialize, and then attaches result entries
 * to the jobs it kept. setCompletedJobRowMapper must be called before findAll reads any row.
 */
package com.valtanix.workengine.dao;

import com.valtanix.workengine.job.CompletedJob;

import java.io.InvalidClassException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

public class CompletedJobSpringJdbcDAO extends SimpleJdbcDaoSupport implements CompletedJobDAO {

	private static final Logger log = Logger.getLogger(CompletedJobSpringJdbcDAO.class);
	private static String tableNamePrimary = "CompletedJob";
	private static String tableNameResults = "CompletedJobResultsMap";

	private CompletedJobRowMapper completedJobRowMapper;

	public void insert(final CompletedJob completedJob) {

		// Only unsaved jobs, marked by id -1, may be inserted. The sequence id is written back
		// onto the caller's object before any rows are written, so the result rows can reference
		// it.
		if (completedJob.getId() != -1) {
			throw new IllegalStateException("Attempting to insert a " + tableNamePrimary + " that already has an id=" + completedJob.getId());
		}

		// drawn from seq
		final long id = getSimpleJdbcTemplate().queryForLong("select nextval('CompletedJobIdSeq')");
		completedJob.setId(id);

		getSimpleJdbcTemplate().update(
			"insert into " + tableNamePrimary + " (id, jobType, jobParameters, jobState, completionDate) " +
				"values (?, ?, ?, ?, ?)",
			completedJob.getId(),
			completedJob.getJobType().name(),
			completedJob.getJobParameters(),
			completedJob.getJobState().name(),
			completedJob.getCompletionDate()
		);

		// Each results-map entry becomes its own row; an empty map writes only the primary row.
		for (Map.Entry<String, String> entry : completedJob.getResultsMap().entrySet()) {
			getSimpleJdbcTemplate().update(
				"insert into " + tableNameResults + " (completedJobId, resultKey, resultValue) " +
					"values (?, ?, ?)",
				completedJob.getId(),
				entry.getKey(),
				entry.getValue()
			);
		}
	}

	public void delete(final CompletedJob completedJob) {
		deleteById(completedJob.getId());
	}

	/**
	 * Removes the job row first and then its result rows, as two separate statements.
	 */
	private void deleteById(final long completedJobId) {
		getSimpleJdbcTemplate().update("DELETE FROM " + tableNamePrimary + " WHERE id=?", completedJobId);
		getSimpleJdbcTemplate().update("DELETE FROM " + tableNameResults + " WHERE completedJobId=?", completedJobId);
	}
	
	public Collection<CompletedJob> findAll() {

		final List<Long> deleteBadIds = new LinkedList<>();
		final Map<Long, CompletedJob> jobs = (Map<Long, CompletedJob>) getJdbcTemplate().execute(new ConnectionCallback() {
			public Object doInConnection(final Connection connection) throws SQLException, DataAccessException {
				final Map<Long, CompletedJob> jobs = new HashMap<>();
				try (final PreparedStatement selectStatement = connection.prepareStatement("SELECT * FROM " + tableNamePrimary);
					final ResultSet rs = selectStatement.executeQuery()) {

				while (rs.next()) {
					try {
						// A row whose parameters no longer deserialize raises an SQLException with
						// an InvalidClassException cause. Its id is read from the same row and
						// queued for deletion, while any other SQLException aborts the load.
						CompletedJob job = completedJobRowMapper.mapRow(rs, rs.getRow());
						jobs.put(job.getId(), job);
					} catch (SQLException ex) {
						if (ex.getCause() instanceof InvalidClassException) {
							log.info("A stored completed job failed to load due to a code change.");
							deleteBadIds.add(rs.getLong("id"));
						} else {
							throw ex;
						}
					}
				}
				return jobs;
				}
			}
		});

		// Deletion runs after the first query's callback has returned and before the results
		// query. Result rows of the deleted jobs are therefore already gone and do not trigger the
		// orphan warning below.
		if (!deleteBadIds.isEmpty()) {
			for (long id: deleteBadIds) {
				deleteById(id);
			}
		}
		getJdbcTemplate().execute(new ConnectionCallback() {
			public Object doInConnection(final Connection connection) throws SQLException, DataAccessException {
				try (final PreparedStatement selectStatement = connection.prepareStatement("SELECT * FROM " + tableNameResults);
					final ResultSet rs = selectStatement.executeQuery()) {

				// fill up results maps for found CompletedJobs
				while (rs.next()) {
					final long completedJobId = rs.getLong("completedJobId");

					// Result rows whose job id is not in the loaded map are only logged, not
					// removed.
					final CompletedJob job = jobs.get(completedJobId);
					if (job != null) {
						job.getResultsMap().put(rs.getString("resultKey"), rs.getString("resultValue"));
					} else {
						log.warn(tableNameResults + " has rows for a CompletedJob id=" + completedJobId + " that doesn't exist");
					}
				}
				return null;
				}
			}
		});
		return jobs.values();
	}

	public void setCompletedJobRowMapper(CompletedJobRowMapper completedJobRowMapper) {
		this.completedJobRowMapper = completedJobRowMapper;
	}
}
