/*
 * Base for executors: gives each instance a unique sequential id, a priority and a fixed type. It
 * announces availability by publishing an executor-available event both at startup and when a
 * session finishes, which puts the executor back in a worker's queue for its type.
 */
package com.valtanix.workengine.worker;

import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractExecutor implements Executor
{
    /**
     * Shared across all subclasses, so ids are unique among every executor, starting at 0.
     */
    private static AtomicLong nextExecutorId = new AtomicLong(0);
    private final long id = nextExecutorId.getAndIncrement();

    /**
     * Subclasses may change the default of 500.
     */
    protected long priority = DEFAULT_PRIORITY;

    private ExecutorType executorType;

    private static final long DEFAULT_PRIORITY = 500;

    protected AbstractExecutor(ExecutorType executorType)
    {
        this.executorType = executorType;
    }

    public void startup()
    {
        EventMaster.get().publish(EventFactory.buildExecutorAvailableEvent(this));
    }

    public void finishSession()
    {
        EventMaster.get().publish(EventFactory.buildExecutorAvailableEvent(this));
    }

    public long getId()
    {
        return id;
    }

    public long getPriority()
    {
        return priority;
    }

    public ExecutorType getType()
    {
        return executorType;
    }
}
