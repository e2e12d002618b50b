/*
 * Builds a SQL condition that restricts tasks by class name and by stored status. Each filter is
 * created on first use and only grows: the set, add and filter methods append values to the
 * existing list and never replace it. Statuses are added as their persistent integers, so PENDING
 * adds 0 and SUCCESS adds 5.
 */
package com.valtanix.browser.task;

import com.valtanix.common.dao.SqlQueryBuilder;
import com.valtanix.common.filter.ListFilter;

public class TaskFilter<T extends Task> {

    private ListFilter<T> taskTypeFilter;
    private ListFilter<T> statusFilter;

    public void setIncludedTaskTypes(String... taskTypeNames) {
        if (taskTypeFilter==null) {
            taskTypeFilter = new ListFilter<T>(TaskField.CLASS_NAME);
        }
        taskTypeFilter.addValues(taskTypeNames);
    }

    public void setIncludedStatuses(Status... statuses) {
        if (statusFilter==null) {
            statusFilter = new ListFilter<T>(TaskField.STATUS);
        }
        for (Status status : statuses) {
            statusFilter.addValue(status.getPersistentValue());
        }
    }

    public void addFilterType(Class<? extends T> taskType) {
        if (taskTypeFilter ==null) {
            taskTypeFilter = new ListFilter<T>(TaskField.CLASS_NAME);
        }
        taskTypeFilter.addValue(taskType.getName());
    }

    public void filterStatusBy(Status status) {
        if (statusFilter==null) {
            statusFilter = new ListFilter<T>(TaskField.STATUS);
        }
        statusFilter.addValue(status.getPersistentValue());
    }

    public ListFilter<T> getTaskTypeFilter() {
        return taskTypeFilter;
    }

    public ListFilter<T> getStatusFilter() {
        return statusFilter;
    }

    /**
     * The type filter is appended unconditionally, so one of the type methods must have been
     * called first; the status filter follows after AND only when present.
     */
    public void appendToQueryStringBuilder(SqlQueryBuilder sqlQueryBuilder) {
        taskTypeFilter.appendToQueryStringBuilder(sqlQueryBuilder);
        if (statusFilter!=null) {
            sqlQueryBuilder.append(" AND ");
            statusFilter.appendToQueryStringBuilder(sqlQueryBuilder);
        }
    }
}
