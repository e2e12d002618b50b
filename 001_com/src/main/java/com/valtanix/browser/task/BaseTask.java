/*
 * Abstract base for tasks that are saved and raise events. When a manager submits the task, call()
 * stamps the start date, saves, runs the subclass's execute(), turns the outcome into a Status and
 * raises the matching events. Stop and cancel requests set volatile flags and interrupt the
 * running future. When an InterruptedException surfaces, call() reads those flags to choose
 * STOPPED, CANCELLED or PENDING. Every run ends in a finally chain that saves, raises
 * TaskFinishedEvent, cancels futures added through trackSpawnedFuture and, for a cancelled run,
 * calls the cleanup hook.
 */
package com.valtanix.browser.task;

import com.valtanix.browser.configuration.UserConfigurationService;
import com.valtanix.browser.content.ContentService;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.task.dao.TaskDAO;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSource;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public abstract class BaseTask implements EventSource, Task {
    private static final Logger log=Logger.getLogger(BaseTask.class);

	/**
	 * All listener registration and event raising delegate to this object.
	 */
	protected EventSupport eventSupport=new SimpleEventSupport();

	protected NewsgroupService newsgroupService;
	protected ContentService contentService;
	protected UserConfigurationService userConfigurationService;
    protected TaskService taskService;

    private TaskDAO taskDao; //Do not use directly.  Use save()

    protected Long id;

    protected Date startDate;
    protected Date finishDate;

    protected Map<String,String> parameters=new HashMap<String,String>();

    /**
     * Set by the manager when the task is submitted, cancelled by requestStop and requestCancel,
     * and cleared by reset; transient, like exception, so neither is serialized with the task.
     */
    protected transient Future<?> future;
    /**
     * Holds the InterruptedException or other exception from the last run; reset sets it back to
     * null.
     */
    protected transient Exception exception;

    /**
     * The priority order for this task.  null if not running.
     */
    protected Integer priorityOrder;
	
	/**
	 * Volatile because the requesting thread, the queue worker and the task's own thread all write
	 * it.
	 */
	protected volatile Status status=Status.PENDING;
    /**
     * Read in call() only when execute() ends in an InterruptedException; there the cancel flag is
     * checked before this one and wins.
     */
    private volatile boolean stopRequested= false;
    private volatile boolean cancelRequested = false;

    /**
     * The futures spawned by this task.  When this task finishes, any of
     * these that have not yet completed are cancelled.
     */
    private final Collection<Future<?>> spawnedFutures= new ArrayList<Future<?>>();

    /**
     * Only a STOPPED or CANCELLED task is restarted: the flags are cleared and the status set back
     * to PENDING before it is handed to the task service, so a later interruption is not read as a
     * stale request. Any other status, including ERROR and SUCCESS, returns without doing
     * anything.
     */
    public void requestStart() {
        log.info("Requesting start of task: "+toString());
        if (status==Status.STOPPED || status==Status.CANCELLED) {
            stopRequested=false;
            cancelRequested=false;
            status=Status.PENDING;
        } else {
            return;
        }
        taskService.execute(this);
    }

    public void requestStop() {
        log.info("Requesting stop of task: "+toString());
        // The flag is set before the future is cancelled so that, when cancel(true) interrupts the
        // running thread and execute() throws InterruptedException, call() finds it and records
        // STOPPED.
        stopRequested =true;
        status = Status.STOPPED;
        if (future!=null && !future.isDone()) {
            log.info("Cancelling future for task: "+toString());
            future.cancel(true);
        }
    }

    public void requestCancel() {
        log.info("Cancelling task: "+toString());
        // Same order as requestStop; with this flag set, call() records CANCELLED and then runs
        // cleanupAfterCancellation.
        cancelRequested =true;
        status = Status.CANCELLED;
        if (future!=null && !future.isDone()) {
            log.info("Cancelling future for task: "+toString());
            future.cancel(true);
        }
    }

    /**
     * Guarded by the list's own monitor, the same lock cancelSpawnedFutures holds while it walks
     * and clears the list.
     */
    protected void trackSpawnedFuture(final Future<?> future) {
        synchronized (spawnedFutures) {
            spawnedFutures.add(future);
        }
    }

    /**
     * Cancels all spawned Futures that have not yet completed
     */
    private void cancelSpawnedFutures() {
        synchronized (spawnedFutures) {
            int cancelCount = 0;
            for (Future future : spawnedFutures) {
                if (!future.isDone()) {
                    future.cancel(true);
                    cancelCount++;
                }
            }
            if (cancelCount > 0) {
                log.info("Cancelled " + cancelCount + " spawned futures");
            }
            // Clearing under the same lock means a rerun of the task starts with an empty list and
            // finished futures are not kept.
            spawnedFutures.clear();
        }
    }

    /**
     * Clears only the run state; finishDate, priorityOrder and the stop and cancel flags keep
     * their values.
     */
    public void reset() {
        future=null;
        exception=null;
        startDate=null;
        status = Status.PENDING;
    }

    /**
     * Always returns null; the outcome is read through getStatus, getResult and the events. The
     * started event is raised only after the first save, so listeners see a task whose start date
     * is already stored.
     */
    public Object call() throws Exception {
    	try {
            startDate=new Date();
            save();
    		raiseEvent(new TaskStartedEvent(this));
    		execute();
    		status=Status.SUCCESS;
            raiseEvent(new TaskCompletedSuccessEvent(this));
    	} catch (InterruptedException e) {
    		// An interruption with neither flag set, such as the queue worker cancelling futures
    		// at shutdown, returns the task to PENDING so it can run again.
    		if (cancelRequested) {
    			status=Status.CANCELLED;
    		} else if (stopRequested) {
    			status=Status.STOPPED;
    		} else {
    			status=Status.PENDING;
    		}
    		raiseEvent(new TaskStoppedEvent(this));
    		exception=e;
    	} catch (Exception e) {
    		log.error("Error in Task Execution: ", e);
    		status=Status.ERROR;
    		raiseEvent(new TaskCompletedErrorEvent(this, e));
    		exception=e;
    	} finally {
            finishDate=new Date();
            priorityOrder=null; //Reset priority
            // The inner finally raises TaskFinishedEvent even if this save throws. The queue
            // worker releases its execution permit and runs the callback on that event, so
            // skipping it would leave a permit held.
            try {
                save();
            } finally {
    		    raiseEvent(new TaskFinishedEvent(this));
                // Spawned futures are cancelled after the finished event whatever the outcome, and
                // the cleanup hook runs only for a cancelled run.
                cancelSpawnedFutures();
    		    if (status==Status.CANCELLED) {
                    cleanupAfterCancellation();
    		    }
            }
    	}
		return null;
	}

    /**
     * Parameters are refreshed before the merge so the stored map matches current state. A null
     * taskDao throws NullPointerException. Synchronized, as the queue worker saves a running
     * task's order while the task's own thread saves its status; one save must not overwrite the
     * other with older values.
     */
    public synchronized void save() {
        saveToParameters();
        if (log.isDebugEnabled()) {
            log.debug(String.format("Saving task: %s", parameters.toString()));
        }
        taskDao.merge(this);
    }

    /**
     * Performs any cleanup after task cancellation.
     */
    protected void cleanupAfterCancellation() {
    }

    /**
     * Called by save() before every merge; overrides that store more keys should call this to keep
     * the description entry.
     */
    protected void saveToParameters() {
        parameters.put(PARAMETER_TASK_DESCRIPTION, getDescription());
    }

    /**
     * Called by setParameters whenever a non-null map is set; here it only logs the map.
     */
    protected void loadFromParameters() {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Loading from parameters: %s", parameters));
        }
    }

    /**
     * Subclass work, run on an executor thread by call(); letting InterruptedException propagate
     * is what makes stop and cancel requests end as STOPPED or CANCELLED rather than ERROR.
     */
    public abstract void execute() throws Exception;

    /**
     * Read by the queue worker after TaskFinishedEvent and passed to the callback.
     */
    public abstract Object getResult();

	public Future<?> getFuture() {
		return future;
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	/**
	 * Defaults to toString(), and this value is what saveToParameters stores under
	 * PARAMETER_TASK_DESCRIPTION.
	 */
	public String getDescription() {
    	return toString();
    }

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Integer getPriorityOrder() {
        return priorityOrder;
    }

    public void setPriorityOrder(Integer priorityOrder) {
        this.priorityOrder = priorityOrder;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Keeps the given map itself rather than a copy, so later saves write into the caller's map.
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
        if (parameters!=null) {
            loadFromParameters();
        }
    }

    public void registerListener(EventListener listener) {
		eventSupport.registerListener(listener, this);
	}

	public void unregisterListener(EventListener listener) {
		eventSupport.unregisterListener(listener, this);
	}

	public void raiseEvent(Event event) {
		eventSupport.raiseEvent(event);
	}

	public void setEventSupport(EventSupport eventSupport) {
		this.eventSupport = eventSupport;
	}

    public void setTaskDao(TaskDAO taskDao) {
        this.taskDao = taskDao;
    }

    public NewsgroupService getNewsgroupService() {
        return newsgroupService;
    }

    public void setNewsgroupService(NewsgroupService newsgroupService) {
        this.newsgroupService = newsgroupService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public void setContentService(ContentService contentService) {
        this.contentService = contentService;
    }

    public UserConfigurationService getUserConfigurationService() {
        return userConfigurationService;
    }

    public void setUserConfigurationService(UserConfigurationService userConfigurationService) {
        this.userConfigurationService = userConfigurationService;
    }

    public TaskService getTaskService() {
        return taskService;
    }

    public void setTaskService(TaskService taskService) {
        this.taskService = taskService;
    }
}
