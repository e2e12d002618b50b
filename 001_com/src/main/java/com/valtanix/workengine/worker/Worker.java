/*
 * Contract for a worker that accepts jobs by type, reports its queue depths and incomplete jobs,
 * and can be joined until its thread ends.
 */
package com.valtanix.workengine.worker;

import com.valtanix.workengine.job.ActiveJob;

import java.util.Set;

public interface Worker
{
    WorkerType getWorkerType();

    boolean register(ActiveJob activeJob);

    int getJobQueueDepth();

    Set<ActiveJob> getIncompleteJobs();

    int getExecutorQueueDepth(ExecutorType executorType);

    void join() throws InterruptedException;
}
