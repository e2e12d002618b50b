/*
 * Runs tasks through a TaskManager after wiring each one with this service's collaborators and
 * persisting it, and republishes every task event to listeners registered on the service. The
 * single-argument and listener variants of execute both end in execute(task, callback): saveTask
 * injects the DAO, this service and the content, newsgroup and user-configuration services, then
 * saves the task. A relay listener then forwards the task's events, and the task is handed to the
 * TaskManager. Collaborators are read when a task is saved, so the setters must run before the
 * first execute or nulls are injected. Deletion methods and status changes raise a
 * TaskListChangedEvent.
 */
package com.valtanix.browser.task;

import com.valtanix.browser.configuration.UserConfigurationService;
import com.valtanix.browser.content.ContentService;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.task.dao.TaskDAO;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;

import org.apache.log4j.Logger;

/**
 * A default implementation of a {@link com.valtanix.browser.task.TaskService}
 */
public class TaskServiceLocalImpl implements TaskService {
	private static final Logger log = Logger.getLogger(TaskServiceLocalImpl.class);

	private TaskDAO dao;
	private TaskManager taskManager;
	private ContentService contentService;
	private NewsgroupService newsgroupService;
	private UserConfigurationService userConfigurationService;
	/**
	 * Starts as a SimpleEventSupport so events work without injection; setEventSupport replaces
	 * it, and listeners already registered stay on the old instance.
	 */
	private EventSupport eventSupport = new SimpleEventSupport();

	public void execute(final Task task) {
		// The cast selects the callback overload, because a bare null would match both
		// TaskResultCallback and the EventListener array of the varargs overload and fail to
		// compile.
		execute(task, (TaskResultCallback) null);
	}

	public void execute(final Task task, final EventListener... listeners) {
		// A null array skips registration, and the task still runs with no callback.
		if (listeners != null) {
			for (EventListener listener : listeners) {
				task.registerListener(listener);
			}
			// One-shot cleanup listener: at the first TaskEndedEvent, which includes
			// TaskStoppedEvent, it removes the caller's listeners and then itself, with this
			// meaning the anonymous listener.
			task.registerListener(new EventListener() {
				@Override
				public void receiveEvent(Event event) {
					if (event instanceof TaskEndedEvent) {
						for (EventListener listener : listeners) {
							task.unregisterListener(listener);
						}
						task.unregisterListener(this);
					}
				}
			});
		}
		this.execute(task, (TaskResultCallback) null);
	}

	public void execute(final Task task, final TaskResultCallback callback) {
		log.info("Task executed: " + task);
		// Saving first gives the task its dependencies and persisted state before the relay
		// listener is attached and the manager runs it.
		saveTask(task);
		// Forwards each task event to this service's listeners; a status change first raises a
		// list-changed event, then the event itself is forwarded.
		task.registerListener(new EventListener() {
			@Override
			public void receiveEvent(Event event) {
				if (event instanceof TaskStatusChangedEvent) {
					raiseTaskListChangedEvent();
				}
				raiseEvent(event);
			}
		});
		try {
			taskManager.execute(task, callback);
			raiseEvent(new TaskReadyEvent(task));
		} catch (Exception e) {
			// Failure is only logged: the task stays saved, TaskReadyEvent is skipped, and the
			// list-changed event below is still raised.
			log.error("Failed to add task", e);
		}
		raiseTaskListChangedEvent();
	}

	/**
	 * Injects this service's dependencies into the given task and saves it.
	 *
	 * @param task a task to initialize and save.
	 */
	public void saveTask(Task task) {
		// The task must be a BaseTask, or a ClassCastException is thrown; injection comes before
		// save so save can use the injected DAO.
		initTask(task);
		((BaseTask) task).save();
	}

	private void initTask(Task task) {
		((BaseTask) task).setTaskDao(dao);
		((BaseTask) task).setTaskService(this);
		((BaseTask) task).setContentService(contentService);
		((BaseTask) task).setNewsgroupService(newsgroupService);
		((BaseTask) task).setUserConfigurationService(userConfigurationService);
	}

	/**
	 * Stops all executed tasks immediately.
	 */
	public void shutdownNow() {
		taskManager.shutdownNow();
	}

	public void registerListener(EventListener listener) {
		// Registers with this service as the event source.
		eventSupport.registerListener(listener, this);
	}

	public void raiseEvent(Event event) {
		eventSupport.raiseEvent(event);
	}

	public void unregisterListener(EventListener listener) {
		eventSupport.unregisterListener(listener, this);
	}

	public void raiseTaskListChangedEvent() {
		raiseEvent(new TaskListChangedEvent(this));
	}

	/**************************************************************************
	 * Spring injection handlers
	 */
	public void setEventSupport(EventSupport eventSupport) {
		this.eventSupport = eventSupport;
	}

	public void setTaskManager(TaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public void setContentService(ContentService contentService) {
		this.contentService = contentService;
	}

	public void setNewsgroupService(NewsgroupService newsgroupService) {
		this.newsgroupService = newsgroupService;
	}

	public void setUserConfigurationService(UserConfigurationService userConfigurationService) {
		this.userConfigurationService = userConfigurationService;
	}

	public void setDao(TaskDAO dao) {
		this.dao = dao;
	}

	@Override
	public void clearInactiveTasks() {
		dao.deleteAllInactive();
		raiseTaskListChangedEvent();
	}

	@Override
	public void delete(Task task) {
		dao.delete(task);
		raiseTaskListChangedEvent();
	}
}
