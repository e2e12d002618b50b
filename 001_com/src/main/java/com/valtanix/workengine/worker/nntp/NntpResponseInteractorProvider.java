/*
 * Keeps the FIFO of interactors that receive the connection's replies and tracks which one is
 * current. For each line the reading thread calls getInteractor, then returnInteractor or
 * failedOnResponseForInteractor. While an interactor waits for more data it stays current, and
 * that thread keeps holding the reentrant lock. addInteractor takes no lock, so senders can
 * enqueue while the reader is blocked in take.
 */
package com.valtanix.workengine.worker.nntp;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class NntpResponseInteractorProvider {
	private static final Logger log = Logger.getLogger(NntpResponseInteractorProvider.class);

	private final LinkedBlockingQueue<NntpResponseInteractor> responseInteractorQueue = new LinkedBlockingQueue<NntpResponseInteractor>();
	private NntpResponseInteractor current = null;
	private ReentrantLock interactorLock = new ReentrantLock();

	public boolean addInteractor(NntpResponseInteractor interactor) {
		// Compares with equals; an interactor already queued is not added again, and the call
		// still returns true.
		if (!responseInteractorQueue.contains(interactor)) {
			NntpResponseInteractor i = responseInteractorQueue.peek();
			// Another interactor for the same job at the head is only logged; the new one is still
			// queued.
			if ((i != null) && (i.getJobId() == interactor.getJobId())) {
				log.debug("queue already contains an interactor for that job...");
			}
			return responseInteractorQueue.offer(interactor);
		} else {
			log.error("Interactor " + interactor + " is already on the queue");
			return true;
		}
	}

	/*
	 * Returns the current interactor if one is set; otherwise waits to take the
	 * next one off the queue and makes it current. The lock stays held while an
	 * interactor is current.
	 */
	public NntpResponseInteractor getInteractor() {
		NntpResponseInteractor retVal = null;

		// A thread that already holds the lock from a kept interactor adds no further hold.
		if (!interactorLock.isHeldByCurrentThread()) {
			interactorLock.lock();
		}
		try {
			if (current != null) {
				return current;
			} else {
				try {
					// Blocks until an interactor is queued, while still holding the lock.
					current = responseInteractorQueue.take();
					retVal = current;
				} catch (InterruptedException e) {
					log.error("Failed to retrieve an interactor.", e);
					return null;
				}
			}
		} finally {
			// The lock is released here only when nothing became current, which is the interrupt
			// path; otherwise the caller keeps holding it.
			if (current == null) {
				interactorLock.unlock();
			}
		}
		return retVal;
	}

	public void returnInteractor(NntpResponseInteractor interactor) {
		// Compares by identity; anything other than the current interactor is ignored.
		if (interactor != current) {
			log.warn("Was returned an interactor that doesn't match the current one I've handed out..." + interactor);
			return;
		}

		// Adds a second hold. The done branch releases both holds; the waiting branch releases
		// only this one, so the hold from getInteractor carries into the next line.
		interactorLock.lock();
		try {
			if (interactor.isWaitingForMoreDataFromConnection()) {
				log.debug("interactor is waiting for more responses.  Keeping as current");
			} else {
				current = null;
				interactorLock.unlock();
			}
		} finally {
			interactorLock.unlock();
		}
	}

	public int size() {
		return responseInteractorQueue.size();

	}

	/**
	 * Uses the same lock counting as returnInteractor. A waiting interactor is killed but stays
	 * current, while one that is not waiting is released.
	 */
	public void failedOnResponseForInteractor(NntpResponseInteractor interactor) {
		if (interactor != current) {
			log.warn("Was notified of a failur for an interactor that doesn't match the current one I've handed out..." + interactor);
			return;
		}

		interactorLock.lock();
		try {
			if (interactor.isWaitingForMoreDataFromConnection()) {
				log.debug(String.format(
						"interactor is waiting for more responses.  Throwing interactor %s away because I don't know what's going on.", interactor));
				interactor.kill();
			} else {
				current = null;
				interactorLock.unlock();
			}
		} finally {
			interactorLock.unlock();
		}
	}
}
