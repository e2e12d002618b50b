/*
 * Static entry point that brings up the work engine and shuts it down. start creates the tracker
 * and workers, fetches both job services from the main context and passes them the load flag, then
 * publishes the SystemStartupEvent last, so the services react only after they are configured.
 * stop publishes a shutdown event, and waitForStop then blocks until every tracked worker has been
 * joined.
 */
package com.valtanix.workengine;

import com.valtanix.browser.CoreServicesProvider;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.server.Server;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.worker.article.ArticleWorker;
import com.valtanix.workengine.worker.file.FileWorker;
import com.valtanix.workengine.worker.nntp.NntpWorker;
import com.valtanix.workengine.worker.recovery.FileRecoveryWorker;

import org.apache.log4j.Logger;

public class WorkEngineController {
  
  private static final Logger log = Logger.getLogger(WorkEngineController.class);

  private static ServiceTracker serviceTracker;
  private static ActiveJobService activeJobService;
  private static CompletedJobService completedJobService;

  public static ActiveJobService getActiveJobService() {
    return activeJobService;
  }

  public static CompletedJobService getCompletedJobService() {
    return completedJobService;
  }
  
  public static void start(boolean loadPersistedJobs) {
    CoreServicesProvider coreServicesProvider = CoreServicesProviderImpl.get();
    
    log.info("Work Engine Starting Up");
    
    //create worker instances
    WorkEngineInfo.getInstance();
    // Touching WorkEngineInfo creates its singleton, whose constructor subscribes it to connection
    // events before any worker starts.
    serviceTracker = ServiceTrackerImpl.getInstance();
  
    Server server = coreServicesProvider.getServerService().getPrimary();
    new NntpWorker(server, null, true);
    new ArticleWorker();
    
    String beanName = "activeJobService";
    activeJobService = (ActiveJobService) coreServicesProvider.getMainContext().getBean(beanName);
    // Set before the startup event below, because that event is what makes the service read the
    // flag.
    activeJobService.setLoadPersistedJobs(loadPersistedJobs);
    beanName = "completedJobService";
    completedJobService = (CompletedJobService) coreServicesProvider.getMainContext().getBean(beanName);
    completedJobService.setLoadPersistedJobs(loadPersistedJobs);
    
    new FileWorker();
    new FileRecoveryWorker();
    
    // Published last, so both services already have their flags when they handle startup.
    EventMaster.get().publish(EventFactory.buildSystemStartupEvent(server.getUserCredentials()));
  }
  
  public static void stop() {
    log.info("Work Engine Shutting Down");
    EventMaster.get().publish(EventFactory.buildShutdownEvent());
  }
  
  public static void waitForStop() {
    log.info("Joining WorkEngine Worker Threads");
    try {
      // Null if start was never called; then there is nothing to join.
      if(serviceTracker!=null) {
        serviceTracker.join();
      }
    } catch (InterruptedException e) {
      // An interruption ends the wait early, and any workers not yet joined are left running.
      log.error("Interrupted while joining service workers", e);
    }
  }
}
