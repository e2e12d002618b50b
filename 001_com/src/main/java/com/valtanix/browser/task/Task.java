package com.valtanix.browser.task;

import com.valtanix.common.event.EventSource;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Callable so an executor can run it directly. The call result is not used as the task result.
 */
public interface Task extends EventSource, ProgressStatusAware, Callable<Object> {
    /**
     * Keys in the parameters map.
     */
    public static final String PARAMETER_TASK_DESCRIPTION="task_description";
    public static final String PARAMETER_TASK_TYPE="task_type";
    public static final String PARAMETER_START_DATE="start_date";

    Long getId();

    void setId(Long taskId);

    /**
     * The date on which this task began execution
     * @return
     */
    Date getStartDate();

    /**
     * The date on which this task finished execution
     * @return
     */
    Date getFinishDate();

    /**
     * The map of parameters that describe this task.
     * @return
     */
    Map<String, String> getParameters();

    void setParameters(Map<String,String> parameters);

    /**
     * Starts this task, if it is currently stopped
     */
    void requestStart();

    /**
     * Requests that this task stop execution, if it is currently running
     */
    void requestStop();

    /**
     * Requests that this task stop execution and be removed from the tasklist,
     * if it is currently running
     */
    void requestCancel();

    /**
     * Resets the state of this task, as if it had never been executed or started.
     */
    void reset();

    String getDescription();

    Future<?> getFuture();

    void setFuture(Future<?> future);
    
    /**
     * Null while the task is not running.
     */
    Integer getPriorityOrder();

    void setPriorityOrder(Integer priorityOrder);

    Object getResult();

    void setStatus(Status status);
}
