/*
 * Maps each worker type to its registered worker, accepts registrations as events, and waits for
 * all workers to finish.
 */
package com.valtanix.workengine;

import com.valtanix.workengine.event.events.RegisterThisWorkerEvent;
import com.valtanix.workengine.worker.Worker;
import com.valtanix.workengine.worker.WorkerType;

import java.util.concurrent.ConcurrentHashMap;

public interface ServiceTracker {
  public Worker getWorkerFor(WorkerType workerType);
  public ConcurrentHashMap<WorkerType, Worker> getWorkerMap();
  public int join() throws InterruptedException;
  public void workerRegistered(RegisterThisWorkerEvent event);
}
