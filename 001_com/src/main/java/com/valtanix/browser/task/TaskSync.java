package com.valtanix.browser.task;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A tasks synchronizer.
 */
public class TaskSync {
	private final Lock lock = new ReentrantLock();
	/**
	 * Guarded by the lock and never reset, so each instance synchronizes one completion only.
	 */
	private boolean finished = false;
	private final Condition finishedCondition = lock.newCondition();

	/**
	 * Signals completions of the task synchronized with this object.
	 */
	public void signalCompletion() {
		lock.lock();
		try {
			finished = true;
			finishedCondition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Waits for synchronized task to finish.
	 */
	public void awaitCompletion() {
		lock.lock();
		try {
			// The loop handles spurious wakeups and returns at once if completion was signalled
			// before waiting; interrupts are ignored.
			while (!finished)
				finishedCondition.awaitUninterruptibly();
		} finally {
			lock.unlock();
		}
	}
}
