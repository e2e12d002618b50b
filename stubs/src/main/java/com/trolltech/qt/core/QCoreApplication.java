// Stand-in for Qt Jambi 4 (headless, see README): QCoreApplication with a plain event loop.
package com.trolltech.qt.core;

import java.util.PriorityQueue;

/**
 * The event loop is a queue of Runnables ordered by due time: invokeLater (any thread) queues one
 * for now, timers for later. exec() runs them on its thread until quit()/exit().
 */
public class QCoreApplication extends QObject {
	public final Signal0 aboutToQuit = new Signal0();

	private static final class Task implements Comparable<Task> {
		final long due;
		final long seq;
		final Runnable runnable;

		Task(long due, long seq, Runnable runnable) {
			this.due = due;
			this.seq = seq;
			this.runnable = runnable;
		}

		public int compareTo(Task other) {
			if (due != other.due)
				return due < other.due ? -1 : 1;
			return seq < other.seq ? -1 : seq == other.seq ? 0 : 1;
		}
	}

	private static final Object lock = new Object();
	private static final PriorityQueue<Task> tasks = new PriorityQueue<Task>();
	private static long nextSeq;
	private static boolean exitRequested;
	private static int returnCode;
	private static QCoreApplication instance;
	private static Thread guiThread;
	private static String applicationName = "";
	private static String applicationVersion = "";

	protected QCoreApplication(String[] args) {
		instance = this;
		guiThread = Thread.currentThread();
	}

	public static QCoreApplication instance() {
		return instance;
	}

	public static String applicationName() {
		return applicationName;
	}

	public static void setApplicationName(String name) {
		applicationName = name;
	}

	public static String applicationVersion() {
		return applicationVersion;
	}

	public static void setApplicationVersion(String version) {
		applicationVersion = version;
	}

	/** Runs the queue until quit()/exit(), then emits aboutToQuit and returns the exit code. */
	public static int exec() {
		synchronized (lock) {
			exitRequested = false;
			returnCode = 0;
		}
		while (true) {
			Runnable next;
			synchronized (lock) {
				while (true) {
					if (exitRequested) {
						next = null;
						break;
					}
					Task task = tasks.peek();
					long now = System.nanoTime();
					if (task != null && task.due <= now) {
						next = tasks.poll().runnable;
						break;
					}
					try {
						if (task == null)
							lock.wait();
						else
							lock.wait(Math.max(1, (task.due - now) / 1000000L));
					} catch (InterruptedException e) {
						exitRequested = true;
					}
				}
			}
			if (next == null)
				break;
			run(next);
		}
		if (instance != null)
			instance.aboutToQuit.emit();
		synchronized (lock) {
			exitRequested = false;
			return returnCode;
		}
	}

	public static void exit(int code) {
		synchronized (lock) {
			returnCode = code;
			exitRequested = true;
			lock.notifyAll();
		}
	}

	public static void quit() {
		exit(0);
	}

	/** Runs what is due now and was queued before the call. */
	public static void processEvents() {
		long limit;
		synchronized (lock) {
			limit = nextSeq;
		}
		while (true) {
			Runnable next = null;
			synchronized (lock) {
				Task task = tasks.peek();
				if (task != null && task.due <= System.nanoTime() && task.seq < limit)
					next = tasks.poll().runnable;
			}
			if (next == null)
				return;
			run(next);
		}
	}

	public static void invokeLater(Runnable runnable) {
		post(0, runnable);
	}

	public static void invokeLater(int msecs, Runnable runnable) {
		post(msecs, runnable);
	}

	/** Runs the runnable on the event loop's thread and waits for it (directly if called on that thread). */
	public static void invokeAndWait(final Runnable runnable) {
		if (instance == null || Thread.currentThread() == guiThread) {
			runnable.run();
			return;
		}
		final boolean[] done = new boolean[1];
		post(0, new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		synchronized (done) {
			while (!done[0]) {
				try {
					done.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** Delivers the event now: the application's event filters, the receiver's filters, then receiver.event(). */
	public static boolean sendEvent(QObject receiver, QEvent event) {
		if (instance != null && instance != receiver) {
			for (QObject filter : instance.eventFilters()) {
				if (filter.eventFilter(receiver, event))
					return true;
			}
		}
		for (QObject filter : receiver.eventFilters()) {
			if (filter.eventFilter(receiver, event))
				return true;
		}
		return receiver.event(event);
	}

	/** Queues the runnable to run after msecs; the returned key cancels it. */
	static Object post(int msecs, Runnable runnable) {
		synchronized (lock) {
			Task task = new Task(System.nanoTime() + msecs * 1000000L, nextSeq++, runnable);
			tasks.add(task);
			lock.notifyAll();
			return task;
		}
	}

	static void cancel(Object key) {
		synchronized (lock) {
			tasks.remove(key);
		}
	}

	private static void run(Runnable runnable) {
		try {
			runnable.run();
		} catch (RuntimeException e) {
			QMessageHandler.reportWarning("Exception in the event loop: " + e);
			e.printStackTrace();
		}
	}
}
