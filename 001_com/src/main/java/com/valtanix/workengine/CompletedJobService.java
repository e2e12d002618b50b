/*
 * Keeps completed jobs newest first in memory and in a DAO, fed by JobCompletedEvent. Removal
 * methods delete from both and publish ADDED or REMOVED events so listeners can track the list.
 * Every access to the list synchronizes on it, and a startup event can preload saved jobs when
 * loading is enabled.
 */
package com.valtanix.workengine;

import com.valtanix.workengine.dao.CompletedJobDAO;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActiveJobServiceCompletedJobEvent;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.SystemStartupEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.CompletedJob;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class CompletedJobService implements WorkEngineService {
 
  private static final Logger log = Logger.getLogger(CompletedJobService.class);
  
  /**
   * Newest entry at index 0; each method synchronizes on this list, which also orders DAO writes.
   */
  private final List<CompletedJob> completedJobs = new LinkedList<CompletedJob>();
  private final CompletedJobDAO completedJobDao;

  private volatile boolean loadPersistedJobs = false;
  
  public CompletedJobService(CompletedJobDAO completedJobDao) {
    this.completedJobDao = completedJobDao;
    AnnotationProcessor.process(this);
    EventMaster.get().publish(EventFactory.buildServiceSuccessfullyStartedEvent(this));
  }
  
  @EventSubscriber(eventClass=JobCompletedEvent.class)
  public void jobCompleted(JobCompletedEvent event) {
    ActiveJob job = event.getJob();
    
    // True only when a DAO is set and the job is persistable; other jobs are never recorded here.
    if(!(completedJobDao == null || !job.isPersistable())) {

      CompletedJob completedJob = new CompletedJob(job);
      
      // The DAO insert and the list insert share one lock, so readers never see a job in one place
      // but not the other.
      synchronized(completedJobs) {
        completedJobDao.insert(completedJob);
        completedJobs.add(0, completedJob);
      }
      
      // Published after the lock is released.
      EventMaster.get().publish(EventFactory.buildActiveJobServiceCompletedJobEvent(completedJob, ActiveJobServiceCompletedJobEvent.Action.ADDED));
    }
  }
  
  public List<CompletedJob> getCompletedJobs() {
    // This is a read-only snapshot taken under the lock; later additions and removals do not show through it.
    synchronized(completedJobs) {
      return Collections.unmodifiableList(new LinkedList<CompletedJob>(completedJobs));
    }
  }
  
  public void removeCompletedJob(CompletedJob completedJob) {
    synchronized(completedJobs) {
      // Only a job actually present is deleted and announced, so removing the same job twice does
      // nothing the second time.
      if(completedJobs.remove(completedJob)) {
        completedJobDao.delete(completedJob);
        
        EventMaster.get().publish(EventFactory.buildActiveJobServiceCompletedJobEvent(completedJob,
            ActiveJobServiceCompletedJobEvent.Action.REMOVED));
      }
    }
  }
  
  public void removeAllCompletedJobs() {
    synchronized(completedJobs) {
      while(!completedJobs.isEmpty()) {
        // The monitor is reentrant, so the nested removeCompletedJob call takes the same lock
        // again; each pass removes index 0 and publishes one REMOVED event until the list is
        // empty.
        removeCompletedJob(completedJobs.get(0));
      }
    }
  }
  
  public void setLoadPersistedJobs(boolean loadPersistedJobs) {
    this.loadPersistedJobs = loadPersistedJobs;
  }
  
  @EventSubscriber(eventClass=SystemStartupEvent.class)
  public void onSystemStartupEvent(SystemStartupEvent event) {
    if(loadPersistedJobs) {
      synchronized(completedJobs) {
        // Appends every stored job, then sorts by CompletedJob's natural order.
        completedJobs.addAll(completedJobDao.findAll());

        Collections.sort(completedJobs);
      }
      // The size is read after the lock is released.
      log.info("Loaded " + completedJobs.size() + " completed jobs");
    }
  }
}
