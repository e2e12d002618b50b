/*
 * Persistence contract for tasks keyed by Long ids, adding bulk removal of inactive tasks and
 * filtered, sorted, paged lookups.
 */
package com.valtanix.browser.task.dao;

import com.valtanix.browser.task.Task;
import com.valtanix.browser.task.TaskFilter;
import com.valtanix.common.dao.DAO;
import com.valtanix.common.paging.Page;
import com.valtanix.common.sort.Sort;

/**
 * A task DAO interface.
 */
public interface TaskDAO extends DAO<Task, Long> {
	void deleteAllInactive();

	<T extends Task> Page<T> findAll(TaskFilter<T> taskFilter, Sort sort, int offset, int limit);
}
