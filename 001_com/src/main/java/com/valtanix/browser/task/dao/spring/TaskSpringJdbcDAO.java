/*
 * Stores tasks as rows in tableName, with columns from TaskField, plus key/value pairs in a
 * TaskParameterMap table keyed by taskId. Writes save the task row first and then upsert each
 * parameter, so the taskId already exists. Reads map rows through rowMapper and then load each
 * task's parameters with one more query per task. Ids come from the taskidseq database sequence.
 */
package com.valtanix.browser.task.dao.spring;

import com.valtanix.browser.task.Status;
import com.valtanix.browser.task.Task;
import com.valtanix.browser.task.TaskField;
import com.valtanix.browser.task.TaskFilter;
import com.valtanix.browser.task.dao.TaskDAO;
import com.valtanix.common.dao.SqlQueryBuilder;
import com.valtanix.common.dao.spring.SpringJdbcDAO;
import com.valtanix.common.paging.Page;
import com.valtanix.common.sort.Sort;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;

/**
 * A jdbc-based task DAO.
 */
public class TaskSpringJdbcDAO extends SpringJdbcDAO<Task, Long> implements TaskDAO {

	public TaskSpringJdbcDAO() {
		super(TaskField.values());
	}

	@Override
	public void insert(Task task) {
		// insert always draws a fresh sequence value, replacing any id the task already had.
		task.setId(getSimpleJdbcTemplate().queryForLong("select nextval('taskidseq')"));
		// Named parameters are read from the task's getters; :class.name resolves to the runtime
		// class name, which TaskRowMapper later loads with Class.forName.
		getSimpleJdbcTemplate().update(new StringBuilder().append("insert into ").append(tableName)
				.append(" (id, className, status, priorityOrder, startDate, finishDate) ")
				.append("values (:id, :class.name, :status.persistentValue, :priorityOrder, :startDate, :finishDate)")
				.toString(), new BeanPropertySqlParameterSource(task));

		mergeParameters(task);
	}

	@Override
	public void merge(Task task) {
		// An existing id is kept so the merge replaces that row; only new tasks draw from the
		// sequence.
		if (task.getId() == null) {
			task.setId(getSimpleJdbcTemplate().queryForLong("select nextval('taskidseq')"));
		}
		getSimpleJdbcTemplate().update(new StringBuilder().append("merge into ").append(tableName)
				.append(" (id, className, status, priorityOrder, startDate, finishDate) ")
				.append("values (:id, :class.name, :status.persistentValue, :priorityOrder, :startDate, :finishDate)")
				.toString(), new BeanPropertySqlParameterSource(task));

		mergeParameters(task);
	}

	@Override
	public Task find(Long id) {
		String sql = MessageFormat.format("select * from {0} t where t.{1} = ?", tableName, getIdColumn().getPersistenceName());
		// queryForObject throws when no row or more than one row matches, so a missing id never
		// reaches loadParameters.
		Task task = getSimpleJdbcTemplate().queryForObject(sql, rowMapper, id);
		loadParameters(task);
		return task;
	}

	@Override
	public <T extends Task> Page<T> findAll(TaskFilter<T> taskFilter, Sort sort, int offset, int limit) {
		SqlQueryBuilder qsb = new SqlQueryBuilder();
		// A separate count query gets the same filter text and parameters, so the page total
		// matches the filtered rows.
		SqlQueryBuilder countQsb = new SqlQueryBuilder();

		qsb.append("select * from ").append(tableName).append(" ");
		countQsb.append("select count(*) from ").append(tableName).append(" ");

		// With a null filter, no where clause is added and every task is counted.
		if (taskFilter != null) {
			qsb.append("where ");
			countQsb.append("where ");
			taskFilter.appendToQueryStringBuilder(qsb);
			taskFilter.appendToQueryStringBuilder(countQsb);
		}

		// Ordering is applied only to the row query, because the count does not depend on it.
		if (sort != null) {
			qsb.append(" ORDER BY ");
			sort.appendToQueryStringBuilder(qsb.getQueryStringBuilder(), null);
		}
		// Limit and offset are appended as literal ints; offset 40 and limit 20 return the 41st to
		// 60th matching rows.
		qsb.append(" limit ").append(limit).append(" offset ").append(offset);
		countQsb.getParameters();
		int totalItemCount = getSimpleJdbcTemplate().queryForInt(countQsb.toString(), countQsb.getParameters());

		List taskList = getSimpleJdbcTemplate().query(qsb.toString(), rowMapper, qsb.getParameters());
		// Parameters are loaded per task, so a page of 20 tasks costs 20 extra queries.
		for (Task task : (List<Task>) taskList) {
			loadParameters(task);
		}
		return new Page<T>(taskList, offset, limit, totalItemCount);
	}

	@Override
	public void deleteAllInactive() {
		// Every task whose status is neither RUNNING nor PENDING is removed.
		getSimpleJdbcTemplate().update("delete from Task where status not in ("
				+ Status.RUNNING.getPersistentValue() + ", " + Status.PENDING.getPersistentValue() + " )");
	}

	/**
	 * Builds a new map that replaces the task's own map; if a key occurs twice the last row wins,
	 * and a task with no rows gets an empty map, not null.
	 */
	private void loadParameters(Task task) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (Map<String, Object> parametersRow : getSimpleJdbcTemplate().queryForList("select * from TaskParameterMap t where t.taskId = ?", task.getId())) {
			parameters.put((String) parametersRow.get("key"), (String) parametersRow.get("value"));
		}
		task.setParameters(parameters);
	}

	private void mergeParameters(Task task) {
		Map<String, String> parameters = task.getParameters();
		// A null map writes nothing; each entry is upserted by taskId and key.
		if (parameters != null) {
			String sql = "merge into TaskParameterMap (taskId, key, value) values (?, ?, ?)";
			for (String key : parameters.keySet()) {
				getSimpleJdbcTemplate().update(sql, task.getId(), key, parameters.get(key));
			}
		}
	}

	@Override
	public void delete(Task task) {
		// Removes only the task row by id.
		getSimpleJdbcTemplate().update("delete from Task where id = ?", task.getId());
	}
}
