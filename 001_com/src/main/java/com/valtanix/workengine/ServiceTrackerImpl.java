/*
 * Process-wide registry filled by events on the bus. Register events put a worker into a map keyed
 * by worker type, deregister events take it out, and service-started events add to a service list.
 * ActiveJobService looks up workers here when starting jobs, and WorkEngineController joins them
 * all on shutdown.
 */
package com.valtanix.workengine;

import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.DeregisterThisWorkerEvent;
import com.valtanix.workengine.event.events.RegisterThisWorkerEvent;
import com.valtanix.workengine.event.events.ServiceSuccessfullyStartedEvent;
import com.valtanix.workengine.worker.Worker;
import com.valtanix.workengine.worker.WorkerType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class ServiceTrackerImpl implements ServiceTracker {
  
  private static final Logger log = Logger.getLogger(ServiceTrackerImpl.class);
  
  /**
   * Created lazily by getInstance.
   */
  private static ServiceTracker instance = null;

  private ConcurrentHashMap<WorkerType, Worker> workerMap = new ConcurrentHashMap<WorkerType, Worker>();
  private Lock lock = new ReentrantLock();
  
  /**
   * Only appended to, by trackThisService.
   */
  private CopyOnWriteArrayList<WorkEngineService> serviceList = new CopyOnWriteArrayList<WorkEngineService>();
  
  private ServiceTrackerImpl() {
    AnnotationProcessor.process(this);
  }
  
  public static ServiceTracker getInstance() {
    if(instance==null) {
      synchronized(ServiceTrackerImpl.class) {
        if(instance==null) {
          instance = new ServiceTrackerImpl();
        }
      }
    }
    return instance;
  }
  
  @EventSubscriber(eventClass=ServiceSuccessfullyStartedEvent.class)
  public void trackThisService(ServiceSuccessfullyStartedEvent event) {
    serviceList.add(event.getService());
  }
  
  @Override
  @EventSubscriber(eventClass=RegisterThisWorkerEvent.class)
  public void workerRegistered(RegisterThisWorkerEvent event) {
    log.debug("Received a new worker event");
    // Only one worker per type is kept; a second registration replaces the first and is logged as
    // an error.
    if(workerMap.containsKey(event.getWorker().getWorkerType())) {
      log.error("replacing workerType in map with worker: " + event.getWorker());
    }
    workerMap.put(event.getWorker().getWorkerType(), event.getWorker());
    // Sent after the put, so a listener reacting to it can already find the worker through
    // getWorkerFor.
    EventMaster.get().publish(EventFactory.buildWorkerSuccessfullyRegisteredEvent(event.getWorker()));
  }
  
  @EventSubscriber(eventClass=DeregisterThisWorkerEvent.class)
  public void workerDeregistered(DeregisterThisWorkerEvent event) {
    log.debug("Received worker de-registration event");
    // The two-argument remove takes the entry out only if it still maps to this worker, so
    // deregistering a worker that was already replaced leaves its replacement in place.
    if(!workerMap.remove(event.getWorker().getWorkerType(), event.getWorker())) {
      log.warn("A request to remove non-current worker: " + event.getWorker());
    } else {
      log.debug("Worker removed" + event.getWorker());
    }
  }
  
  @Override
  public Worker getWorkerFor(WorkerType type) {
    lock.lock();
    try {
      return workerMap.get(type);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public ConcurrentHashMap<WorkerType, Worker> getWorkerMap() {
    return workerMap;
  }

  @Override
  public int join() throws InterruptedException {
    int count = 0;
    // Waits for workers one at a time and returns how many were joined; with no workers it returns
    // 0 at once.
    for(Worker worker : workerMap.values()) {
      worker.join();
      ++count;
    }
    return count;
  }
}
