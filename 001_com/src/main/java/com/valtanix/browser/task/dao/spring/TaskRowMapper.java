/*
 * Rebuilds a task from one task-table row: the className column selects the concrete class, which
 * Spring's autowire-capable bean factory instantiates and wires by property name, then id, status,
 * priority order and start and finish dates are copied from the columns that TaskField names. Task
 * parameters are not read here. The application context comes through ApplicationContextAware and
 * must be set before mapRow runs.
 */
package com.valtanix.browser.task.dao.spring;

import com.valtanix.browser.task.BaseTask;
import com.valtanix.browser.task.Status;
import com.valtanix.browser.task.Task;
import com.valtanix.browser.task.TaskField;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * Task row mapper.
 */
public class TaskRowMapper implements ParameterizedRowMapper<Task>, ApplicationContextAware {
	private static final Logger log = Logger.getLogger(TaskRowMapper.class);
	private ApplicationContext applicationContext;

	@Override
	public Task mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		String className = resultSet.getString("className");
		BaseTask task = null;
		AutowireCapableBeanFactory autowireFactory = applicationContext.getAutowireCapableBeanFactory();
		try {
			// An unknown class name is logged and then reported as an SQLException.
			task = (BaseTask) autowireFactory.autowire(Class.forName(className), AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
			task.setId(resultSet.getLong(TaskField.ID.getPersistenceName()));
			// Status is stored as its int persistent value and translated back through the lookup.
			task.setStatus(Status.lookupByPersistentValue(resultSet.getInt(TaskField.STATUS.getPersistenceName())));

			// getInt yields 0 for SQL NULL, so only positive values are applied: a stored 3 sets
			// priority 3, while NULL or 0 leaves the task's own default.
			Integer priorityOrder = resultSet.getInt(TaskField.PRIORITY_ORDER.getPersistenceName());
			if (priorityOrder > 0) {
				task.setPriorityOrder(priorityOrder);
			}

			// getTimestamp returns null for SQL NULL, so a task that has not started or finished
			// keeps null dates.
			task.setStartDate(resultSet.getTimestamp(TaskField.START_DATE.getPersistenceName()));
			task.setFinishDate(resultSet.getTimestamp(TaskField.FINISH_DATE.getPersistenceName()));
		} catch (ClassNotFoundException e) {
			log.error("Unable to instantiate task", e);
			// Only a missing class is converted here; a class that is not a BaseTask fails with a
			// ClassCastException instead.
			throw new SQLException("Unable to instantiate task class " + className, e);
		}

		return task;
	}

	/**
	 * Same lookup as mapRow, but an unknown class is logged and null is returned rather than an
	 * exception thrown.
	 */
	private BaseTask instantiateTask(String className) {
		BaseTask task = null;
		AutowireCapableBeanFactory autowireFactory = applicationContext.getAutowireCapableBeanFactory();
		try {
			task = (BaseTask) autowireFactory.autowire(Class.forName(className), AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
		} catch (ClassNotFoundException e) {
			log.error("Unable to instantiate task", e);
		}
		return task;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
