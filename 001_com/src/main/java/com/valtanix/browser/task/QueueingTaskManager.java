/*
 * Runs tasks in queue order with at most EXECUTION_PERMIT_COUNT running at once. execute() records
 * the task and its callback in a map keyed by task id, appends the task to a queue and wakes a
 * single daemon worker thread. On each wake the worker walks the queue and numbers pending and
 * running tasks as their priority order. It starts pending tasks on the executor while semaphore
 * permits remain and drops tasks in any other status. A listener on TaskFinishedEvent returns the
 * permit, wakes the worker, removes the map entry and hands the task's result to the callback.
 */
package com.valtanix.browser.task;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventHandler;
import com.valtanix.common.event.TypeMatchedEventListener;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class QueueingTaskManager implements TaskManager {
	/**
	 * At most two tasks hold a permit, and so run, at the same time; others wait PENDING in the
	 * queue.
	 */
	public static final int EXECUTION_PERMIT_COUNT=2;
	
	private static final Logger log = Logger.getLogger(QueueingTaskManager.class);
	
	private final ExecutorService executor;
	private final ConcurrentHashMap<Long, TaskPair> taskMap;
	private final ConcurrentLinkedQueue<Task> taskQueue;
	private final TaskWorker taskWorker;

	/**
	 * Volatile so the worker loop sees the write made by shutdownNow on another thread.
	 */
	private volatile boolean shutdown;

	private QueueingTaskManager() {
		// With no core threads and a SynchronousQueue, each submit goes straight to an idle or new
		// thread, and idle threads end after 60 seconds; the semaphore, not the pool, limits
		// concurrency.
		executor= new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new TaskQueueThreadFactory());
		taskMap = new ConcurrentHashMap<Long, TaskPair>();
		taskQueue=new ConcurrentLinkedQueue<Task>();
		taskWorker=new TaskWorker();
		taskWorker.setDaemon(true);
		shutdown=false;
		taskWorker.start();
	}

	public void execute(Task task, TaskResultCallback callback) {
		if (task==null) {
			throw new NullPointerException("The supplied task can not be null");
		}
		log.info("Enqueueing task: "+task);
		// ConcurrentHashMap rejects a null key, so the task must have an id; a second task with
		// the same id replaces the earlier entry and its callback.
		taskMap.put(task.getId(), new TaskPair(task, callback));
		taskQueue.add(task);
		// Signalling after the add means the worker's next scan sees the task, even if it is in
		// the middle of a scan now.
		taskWorker.signal();
	}

	/**
	 * Returns a task from the time it is enqueued until its TaskFinishedEvent, including tasks
	 * still waiting for a permit.
	 */
	public Task getExecutingTask(Long id) {
		TaskPair pair=taskMap.get(id);
		return pair==null ? null : pair.task;
	}

	public void shutdownNow() {
		log.info("Shutting down task manager");
		// The flag is set before the interrupt so the worker leaves its loop after cancelling
		// futures in its catch block.
		shutdown=true;
		taskWorker.interrupt();
		executor.shutdownNow();
	}

	private class TaskWorker extends Thread {
		private final Lock workerLock;
		private final Condition workerCondition;
		private final Semaphore executionPermits;
		/**
		 * Guarded by workerLock. It records a signal that arrives while the worker is scanning, so
		 * the signal is not lost, and several signals collapse into one rescan.
		 */
		private boolean signalled;

		public TaskWorker() {
			setName(String.format("Task Worker-%d", getId()));
			workerLock = new ReentrantLock();
			workerCondition = workerLock.newCondition();
			executionPermits=new Semaphore(EXECUTION_PERMIT_COUNT);
		}

		public void run() {
			while (!shutdown) {
				Iterator<Task> queueIterator=taskQueue.iterator();
				// Order restarts at 1 on each scan: for a queue of RUNNING A, SUCCESS B, PENDING
				// C, A gets 1, B is removed and C gets 2.
				int order=1;
				while (queueIterator.hasNext()) {
					final Task task=queueIterator.next();
					switch(task.getStatus()) {
						case PENDING: {
							// A pending task is numbered whether or not a permit is free, so its
							// stored order shows its place in line.
							setPriority(task, order);
							order++;
							// tryAcquire does not block; without a permit the task stays PENDING
							// and is tried again on the scan after the next signal.
							if (executionPermits.tryAcquire()) {
								final TypeMatchedEventListener completionListener=new TypeMatchedEventListener();
								completionListener.onEventOfType(TaskFinishedEvent.class).handleWith(new EventHandler() {
									public void handleEvent(Event event) {
										// The permit is released before the callback runs, so a
										// slow or failing callback does not hold the slot; the
										// signal makes the worker start the next pending task.
										executionPermits.release();
										TaskWorker.this.signal();
										TaskPair pair = taskMap.get(task.getId());
										if (pair == null) {
											log.error("taskPair is null -- this is a bug...");
										} else {
											taskMap.remove(task.getId());
											if (pair.callback!=null) {
												try {
													pair.callback.onResult(task.getResult());
												} catch (Error e) {
													log.error("Callback threw an error", e);
													throw e;
												}
											}
										}
										task.unregisterListener(completionListener);
									}
								});
								// The listener is registered and the status set to RUNNING before
								// submit, so the finished event cannot be missed and the next scan
								// does not submit the task again.
								task.registerListener(completionListener);
								log.info("Executing queued task: "+task);
								task.setStatus(Status.RUNNING);
								task.setFuture(executor.submit(task));
							}
							break;
						}
						case RUNNING: {
							setPriority(task, order);
							order++;
							break;
						}
						// STOPPED, CANCELLED, ERROR and SUCCESS tasks leave the queue; the
						// concurrent queue's iterator supports remove during the walk.
						default: {
							log.info("Removing task from queue: "+task);
							queueIterator.remove();
							break;
						}
					}
				}
				try {
					await();
				} catch (InterruptedException e) {
					for (TaskPair pair : taskMap.values()) {
						log.info(String.format("Cancelling task '%s'", pair.task.getDescription()));
						Future<?> future=pair.task.getFuture();
						// Tasks still waiting in the queue have not been submitted yet
						if (future!=null) {
							future.cancel(true);
						}
					}
				}
			}
			log.info("Thread complete");
		}
		
		/**
		 * Saves only when the order changes, so a scan with no movement writes nothing; the cast
		 * requires every queued task to be a BaseTask.
		 */
		private void setPriority(Task task, int order) {
			if (task.getPriorityOrder()==null || task.getPriorityOrder()!=order) {
				task.setPriorityOrder(order);
				((BaseTask) task).save();
			}
		}

		/**
		 * The while loop guards against spurious wakeups, and clearing the flag consumes the
		 * signal that ended the wait.
		 */
		private void await() throws InterruptedException {
			workerLock.lock();
			try {
				while (!signalled) {
					workerCondition.await();
				}
				signalled=false;
			} finally {
				workerLock.unlock();
			}
		}

		private void signal() {
			workerLock.lock();
			try {
				signalled=true;
				workerCondition.signal();
			} finally {
				workerLock.unlock();
			}
		}

	}

	private static class TaskQueueThreadFactory implements ThreadFactory {
		/**
		 * Threads are daemons so they do not keep the JVM alive. submit wraps each task in a
		 * Future that captures its exceptions, so this handler sees only throwables that escape
		 * that wrapper.
		 */
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TaskManager Executor");
			thread.setDaemon(true);
			thread.setName(String.format("TaskManager Executor-%d", thread.getId()));
			thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					log.error("Uncaught exception in task: "+e);
				}
			});
			return thread;
		}
	}

	/**
	 * Keeps the callback with its task until the finished event removes both.
	 */
	private static class TaskPair {
		private final Task task;
		private final TaskResultCallback callback;

		private TaskPair(Task task, TaskResultCallback callback) {
			this.task=task;
			this.callback=callback;
		}
	}
}
