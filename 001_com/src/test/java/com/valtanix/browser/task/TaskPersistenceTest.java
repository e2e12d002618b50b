/*
 * Runs tasks through TaskService on a fresh data folder and reads them back through the taskDao
 * bean. Two TargetTasks finish and are checked for their status, their parameters and paging by
 * type and status. A HeldTask stays RUNNING on two shared latches until the end, so
 * clearInactiveTasks can be shown to remove only the finished ones.
 */
package com.valtanix.browser.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.PersistenceTestContext;
import com.valtanix.browser.task.dao.TaskDAO;
import com.valtanix.common.paging.Page;
import com.valtanix.common.progress.ProgressTracker;
import com.valtanix.common.sort.FieldSort;
import com.valtanix.common.sort.SortOrder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class TaskPersistenceTest {

	private static TaskService taskService;
	private static TaskDAO taskDao;

	@BeforeClass
	public static void startOnFreshDataFolder() throws Exception {
		CoreServicesProviderImpl core = PersistenceTestContext.start();
		taskService = core.getTaskService();
		// The DAO is taken from the main Spring context by bean name, so the test reads persisted
		// rows directly rather than through the service.
		taskDao = (TaskDAO) core.getMainContext().getBean("taskDao");
	}

	/** Keeps its target in the persisted parameters. */
	public static class TargetTask extends BaseTask {
		String target;

		public void execute() {
		}

		public Object getResult() {
			return target;
		}

		public ProgressTracker getProgressTracker() {
			return null;
		}

		protected void saveToParameters() {
			// The base entries are written first and target is added beside them, so the reloaded
			// task still carries the description checked below.
			super.saveToParameters();
			parameters.put("target", target);
		}

		protected void loadFromParameters() {
			// Restores target when the DAO rebuilds the task; without it the reloaded task's
			// target would be null.
			target = parameters.get("target");
		}
	}

	/** Runs until released. */
	public static class HeldTask extends BaseTask {
		/**
		 * Static so the test thread and the worker running the one HeldTask share them: started
		 * tells the test the task is running, and release lets it finish.
		 */
		static final CountDownLatch release = new CountDownLatch(1);
		static final CountDownLatch started = new CountDownLatch(1);

		public void execute() throws Exception {
			started.countDown();
			// The wait is bounded at 30 seconds, so a failing test does not block the worker
			// forever.
			release.await(30, TimeUnit.SECONDS);
		}

		public Object getResult() {
			return null;
		}

		public ProgressTracker getProgressTracker() {
			return null;
		}
	}

	@Test
	public void queuedTasksPersistWithParametersPageByTypeAndStatusAndInactiveOnesClear() throws Exception {
		// Counts only the two TargetTask results; HeldTask has no callback because it does not
		// finish until released.
		final CountDownLatch done = new CountDownLatch(2);
		TaskResultCallback countDown = new TaskResultCallback() {
			public void onResult(Object result) {
				done.countDown();
			}
		};
		TargetTask first = new TargetTask();
		first.target = "alt.one";
		TargetTask second = new TargetTask();
		second.target = "alt.two";
		HeldTask held = new HeldTask();
		taskService.execute(first, countDown);
		taskService.execute(second, countDown);
		taskService.execute(held);
		assertTrue(done.await(10, TimeUnit.SECONDS));

		TargetTask loaded = (TargetTask) taskDao.find(first.getId());
		assertEquals(Status.SUCCESS, loaded.getStatus());
		assertEquals("alt.one", loaded.target);
		assertEquals(first.getDescription(), loaded.getParameters().get(Task.PARAMETER_TASK_DESCRIPTION));

		TaskFilter<Task> targets = new TaskFilter<Task>();
		targets.setIncludedTaskTypes(TargetTask.class.getName());
		targets.setIncludedStatuses(Status.SUCCESS);
		// Sorted by ID descending with offset 0 and page size 1, the page holds only the later
		// task, alt.two, while the total still counts both matches.
		Page<Task> page = taskDao.findAll(targets, new FieldSort(TaskField.ID, SortOrder.DESCENDING), 0, 1);
		assertEquals(2, page.getTotal());
		assertEquals("alt.two", ((TargetTask) page.get(0)).target);

		TaskFilter<Task> running = new TaskFilter<Task>();
		running.addFilterType(HeldTask.class);
		running.filterStatusBy(Status.RUNNING);
		// The status is checked only after execute has begun, since before that the task would not
		// yet be RUNNING.
		assertTrue(HeldTask.started.await(10, TimeUnit.SECONDS));
		assertEquals(1, taskDao.findAll(running, null, 0, 10).getTotal());

		// Of the three tasks, the two that succeeded are removed and the running HeldTask stays,
		// so the total drops to 1.
		taskService.clearInactiveTasks();
		Page<Task> remaining = taskDao.findAll(0, 10);
		assertEquals(1, remaining.getTotal());
		assertEquals(held.getId(), remaining.get(0).getId());
		// Released last so the held task stays RUNNING through the clear; this lets its worker
		// thread end.
		HeldTask.release.countDown();
	}
}
