/*
 * Stores and restores the queue of active jobs in the ActiveJob table through Spring's JDBC
 * templates. insert writes a job together with its position, and the update methods change the
 * pause flag or the position by id. findAll reads the rows back in position order and rebuilds
 * each job through the injected ActiveJobService. setActiveJobService must be called before
 * findAll reads any row, since the service starts out null.
 */
package com.valtanix.workengine.dao;

import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.IndexedJob;
import com.valtanix.workengine.job.JobParameters;
import com.valtanix.workengine.job.JobType;

import java.io.InvalidClassException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

public class ActiveJobSpringJdbcDAO extends SimpleJdbcDaoSupport implements ActiveJobDAO {

	private static final Logger log = Logger.getLogger(ActiveJobSpringJdbcDAO.class);

	private static String tableNamePrimary = "ActiveJob";
	private ActiveJobService activeJobService = null;

	public void insert(final ActiveJob job) {
		// Jobs that are not an IndexedJob get -1, so the ascending ORDER BY index in findAll puts
		// them ahead of any job with a non-negative index.
		int index = -1;

		if (job instanceof IndexedJob) {
			index = ((IndexedJob)job).getIndex();
		}

		getSimpleJdbcTemplate().update(
			"insert into " + tableNamePrimary + " (id, jobType, jobParameters, isPaused, index) " +
				"values (?, ?, ?, ?, ?)",
			job.getId(),
			job.getType().name(),
			job.getJobParameters(),
			job.isPaused(),
			index
		);
	}

	public void delete(final ActiveJob job) {
		getSimpleJdbcTemplate().update("DELETE FROM " + tableNamePrimary + " WHERE id=?", job.getId());
	}

	public void clear() {
		getSimpleJdbcTemplate().update("DELETE FROM " + tableNamePrimary);
	}

	public Collection<ActiveJob> findAll() {

		final List<ActiveJob> jobs = (List<ActiveJob>) getJdbcTemplate().execute(new ConnectionCallback() {
			public Object doInConnection(final Connection connection) throws SQLException, DataAccessException {
				final List<ActiveJob> jobs = new LinkedList<>();
				// The id column is not read; each job is rebuilt only from its type, its
				// parameters and its pause flag.
				try (final PreparedStatement selectStatement = connection.prepareStatement("SELECT jobType,jobParameters,isPaused FROM " + tableNamePrimary + " ORDER BY index");
						final ResultSet rs = selectStatement.executeQuery()) {
				while (rs.next()) {
					// Each row is handled on its own, so one unreadable job is skipped without
					// losing the rest. An SQLException caused by an InvalidClassException, or any
					// IllegalStateException, is logged and the row is skipped. Any other
					// SQLException aborts the whole load.
					try {
						final JobType type = JobType.valueOf(rs.getString("jobType"));
						final JobParameters jobParameters = JobParameters.deserializeFromBlob(rs.getBlob("jobParameters"));
						final boolean isPaused = rs.getBoolean("isPaused");
						
						final ActiveJob job = activeJobService.buildJob(type, jobParameters);
						// The stored pause flag is applied as the start state of the rebuilt job
						// rather than through updatePaused.
						job.setStartPaused(isPaused);
						
						jobs.add(job);
					} catch (SQLException ex) {
						// the application code changed and the ActiveJob didn't deserialize
						if (ex.getCause() instanceof InvalidClassException) {
							log.info("Skipping stored ActiveJob due to code changes, our apologies!");
						} else {
							throw ex;
						}
					} catch (IllegalStateException ex) {
						log.info("Skipping stored ActiveJob due to IllegalStateException", ex);
					}
				}
				}
				return jobs;
			}
		});

		return jobs;
	}

	public void updatePaused(final long id, final boolean paused) {
		getSimpleJdbcTemplate().update(
			"UPDATE " + tableNamePrimary + " SET isPaused=? WHERE id=?",
			paused,
			id
		);
	}

	public void updateIndex(final long id, final int index) {
		getSimpleJdbcTemplate().update(
			"UPDATE " + tableNamePrimary + " SET index=? WHERE id=?",
			index,
			id
		);
	}

	public void setActiveJobService(final ActiveJobService activeJobService) {
		this.activeJobService = activeJobService;
	}
}
