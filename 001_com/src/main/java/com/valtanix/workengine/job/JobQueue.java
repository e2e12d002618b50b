/*
 * Holds ActiveJob objects in a PriorityBlockingQueue ordered by their natural ordering, and take()
 * blocks until addAll or offerIfNotExists signals the lock's condition. A JobPriorityChangedEvent
 * only sets a volatile flag. The next locked operation then calls resort(), which rebuilds the
 * heap, because a heap does not reorder elements whose priorities change in place. Every adding,
 * polling and removing method holds the single ReentrantLock, while size() and contains() read the
 * current queue without it.
 */
package com.valtanix.workengine.job;

import com.valtanix.workengine.event.events.JobPriorityChangedEvent;
import com.valtanix.workengine.event.events.MimoEvent;

import java.util.Collection;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Quick implementation of a basic priority blocking queue of ActiveJob
 * objects. The queue is re-sorted under its lock whenever job priorities
 * have changed.
 */
public class JobQueue {

    private static final Logger log = Logger.getLogger(JobQueue.class);

    /**
     * Not final because resort() swaps in a rebuilt queue.
     */
    private PriorityBlockingQueue<ActiveJob> queue;
    /**
     * Written by the event handler without the lock and read under it, hence volatile.
     */
    private volatile boolean needsResort = false;
    
    /**
     * Guards replacement of the queue and owns the condition that take() waits on.
     */
    private final ReentrantLock lock;
    private final Condition condition;

    public JobQueue() {
        queue = new PriorityBlockingQueue<ActiveJob>();
        lock = new ReentrantLock();
        condition = lock.newCondition();
        // Registers the annotated subscriber method with the EventBus so priority-change events
        // reach this queue.
        AnnotationProcessor.process(this);
    }

    public boolean addAll(Collection<? extends ActiveJob> c) {
        lock.lock();
        try {
            resort();
            final boolean result = queue.addAll(c);
            condition.signalAll();
            return result;
        } finally {
            lock.unlock();
        }        
    }

    public boolean offerIfNotExists(ActiveJob e) {
        lock.lock();
        try {
            resort();
            // The duplicate check and the offer run under one lock hold, so no other locked call
            // can insert an equal job in between.
            if (queue.contains(e)) {
                return false;
            }
            boolean result = queue.offer(e);
            condition.signalAll();
            return result;
        } finally {
            lock.unlock();
        }
    }

    public int size() {
        return queue.size();
    }

    public boolean contains(ActiveJob job) {
        return queue.contains(job);
    }

    public ActiveJob poll() {
        lock.lock();
        try {
            resort();
            return queue.poll();
        } finally {
            lock.unlock();
        }
    }

    public ActiveJob take() throws InterruptedException {
        lock.lock();
        ActiveJob result;
        try {
            resort();
            result = queue.poll();
            // Loops because await can return with nothing to take, or another thread may poll
            // first; the resort before each poll applies priority changes that arrived while
            // waiting.
            while(result == null) {
               condition.await();
               resort();
               result = queue.poll();
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    public boolean remove(ActiveJob job) {        
        lock.lock();
        try {
            resort();
            return queue.remove(job);
        } finally {
            lock.unlock();
        }        
    }
    
    @EventSubscriber(eventClass=JobPriorityChangedEvent.class)
    public void onJobPriorityChangedEvent(MimoEvent evt) {
        // we'll actually check for ourselves each time  
        needsResort = true;        
    }
    
    /*
     * MUST have lock before calling this method
     */
    private void resort() {
        if (needsResort) {
            // Only logs when the lock is missing; the rebuild still goes ahead.
            if (!lock.isHeldByCurrentThread()) {
                log.error("resort() called outside of the context of the lock!");
            }
            log.info("resorting JobQueue!");
            // Re-build the priority queue based on new priority 
            final PriorityBlockingQueue<ActiveJob> newQueue =
                new PriorityBlockingQueue<ActiveJob>();
            for (ActiveJob job : queue) {
                newQueue.add(job);
            }
            queue = newQueue;
            needsResort = false;
        }
    }

}
