/*
 * Starts jobs, keeps them findable by id, and keeps an optional DAO copy in step with their life.
 * requestJob, under the shutdown lock, starts a job, adds an IndexedJob to the indexer, registers
 * the job with the worker for each type it needs (looked up through the ServiceTracker), stores it
 * by id and persists it. Event handlers on the event bus then follow the job: completion reverses
 * the bookkeeping, pause and index changes are written to the DAO, and system startup can reload
 * saved jobs. setActiveJobDao and setLoadPersistedJobs need to be called before the
 * SystemStartupEvent is published for persistence and reloading to take effect.
 */
package com.valtanix.workengine;

import com.valtanix.browser.configuration.UserConfigurationService;
import com.valtanix.browser.content.ContentService;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.workengine.dao.ActiveJobDAO;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActiveJobServiceJobIndexerUpdatedEvent;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.JobPausedEvent;
import com.valtanix.workengine.event.events.JobUnpausedEvent;
import com.valtanix.workengine.event.events.SystemStartupEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.ArticleJob;
import com.valtanix.workengine.job.GetNewestOverviewJob;
import com.valtanix.workengine.job.GroupJob;
import com.valtanix.workengine.job.HeadJob;
import com.valtanix.workengine.job.IndexedJob;
import com.valtanix.workengine.job.JobIndexer;
import com.valtanix.workengine.job.JobParameters;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.NewsgroupListUpdateJob;
import com.valtanix.workengine.job.OverviewJob;
import com.valtanix.workengine.job.OverviewSampleJob;
import com.valtanix.workengine.job.PostJob;
import com.valtanix.workengine.job.PostJobParameters;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;
import com.valtanix.workengine.worker.Worker;
import com.valtanix.workengine.worker.WorkerType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class ActiveJobService implements WorkEngineService {
  
  private static final Logger log = Logger.getLogger(ActiveJobService.class);
  
  /**
   * Static, so every instance shares one sequence; getNextEventId hands out 0 first, then 1, 2 and
   * so on.
   */
  private static AtomicLong nextJobId = new AtomicLong(0l);
  
  private ServiceTracker serviceTracker;
  /**
   * Lets pauseJob, unpauseJob and stopJob reach a job from its id alone; entries go in when
   * requestJob succeeds and come out in jobCompleted.
   */
  private Map<Long, ActiveJob> requestedJobs = new ConcurrentHashMap<Long, ActiveJob>();
  
  private UserConfigurationService userConfigurationService;
  private ContentService contentService;
  private NewsgroupService newsgroupService;
  
  /**
   * When null, requestJob, jobCompleted and the pause, unpause and index handlers skip
   * persistence.
   */
  private ActiveJobDAO activeJobDao;
  
  /**
   * Holds the indexed jobs in their queue order; the promote, demote and move-to-top methods
   * reorder it and getActiveIndexedJobs exposes it.
   */
  private JobIndexer jobIndexer = new JobIndexer();
  
  private boolean shutdown = false;
  /**
   * Guards the shutdown flag; requestJob checks the flag under this same lock, so once shutdown()
   * returns no later requestJob call can start a job.
   */
  private ReentrantLock shutdownLock = new ReentrantLock();

  /**
   * Volatile so a value set by the controller before startup is seen by whichever thread delivers
   * the SystemStartupEvent.
   */
  private volatile boolean loadPersistedJobs = false;
  
  public ActiveJobService(NewsgroupService newsgroupService, ContentService contentService,
      UserConfigurationService userConfigurationService) {
    // Uses the process-wide ServiceTrackerImpl singleton for worker lookup.
    this(ServiceTrackerImpl.getInstance(), newsgroupService, contentService, userConfigurationService);
  }
  
  public ActiveJobService(ServiceTracker serviceTracker, NewsgroupService newsgroupService,
      ContentService contentService, UserConfigurationService userConfigurationService) {
    this.serviceTracker = serviceTracker;
    this.contentService = contentService;
    this.userConfigurationService = userConfigurationService;
    this.newsgroupService = newsgroupService;
    // Registers the @EventSubscriber methods with the event bus; events published before this call
    // are not delivered to this instance.
    AnnotationProcessor.process(this);
    // ServiceTrackerImpl subscribes to this event and adds the service to its service list.
    EventMaster.get().publish(EventFactory.buildServiceSuccessfullyStartedEvent(this));
  }
  
  /**
   * @param job the job to request and register
   * @return true if the job was successfully started, otherwise false
   */
  public boolean requestJob(ActiveJob job) {
    if(job == null) {
      log.warn("Tried to register a null job");
      return false;
    }
    
    shutdownLock.lock();
    try {
      // Checked under the lock so a concurrent shutdown() cannot slip in between the check and the
      // job start.
      if(shutdown) {
        log.error("Job not started due to ActiveJobService shutdown: " + job);
        return false;
      }
      
      log.info(String.format("Job Starting: jobId=%d, job=%s", job.getId(), job));
      // The job is started before it is indexed, handed to workers or stored by id.
      job.start();
      
      if(job instanceof IndexedJob) {
        jobIndexer.addJob((IndexedJob) job);
      }
      
      // A job needing several worker types is registered with each worker in turn.
      for(WorkerType workerType : job.getWorkerTypesNeeded()) {
        Worker worker = getWorkerFor(workerType);
        worker.register(job);
      }
      
      // Stored by id only after worker registration, so the id lookups see only jobs that have got
      // this far.
      requestedJobs.put(job.getId(), job);
      // Only jobs that report themselves persistable are written, and only when a DAO is set.
      if(activeJobDao != null && job.isPersistable()) {
        activeJobDao.insert(job);
      }
    } finally {
      shutdownLock.unlock();
    }
    
    return true;
  }
  
  public boolean requestJob(JobType jobType, JobParameters jobParameters) {
    // buildJob chooses the job class from the type; requestJob then starts it.
    ActiveJob job = buildJob(jobType, jobParameters);
    return requestJob(job);
  }
  
  /**
   * Each case reads its own named parameters: OVERVIEW parses "lowerBound" and "upperBound" with
   * Long.parseLong, so "100" and "200" become 100L and 200L and a non-numeric value throws
   * NumberFormatException; the download cases cast the parameters to FileDownloadJobParameters and
   * POST casts to PostJobParameters, so another parameter class throws ClassCastException. Job ids
   * come from EventMaster.getNextJobId.
   */
  public ActiveJob buildJob(JobType jobType, JobParameters jobParameters) {
    ActiveJob activeJob = null;

    switch(jobType) {
      case ARTICLE:
        activeJob = new ArticleJob(EventMaster.getNextJobId(), jobParameters.getString("messageId"));
        break;
      case ARTICLE_HEAD:
        activeJob = new HeadJob(EventMaster.getNextJobId(), jobParameters.getString("messageId"));
        break;
      case DOWNLOAD_FILE:
        activeJob = new FileDownloadJob(EventMaster.getNextJobId(), (FileDownloadJobParameters)jobParameters, contentService, userConfigurationService.getPrimary());
        break;
      case GROUP:
        activeJob = new GroupJob(EventMaster.getNextJobId(), 500, jobParameters.getString("groupName"));
        break;
      case GROUPLIST_UPDATE:
        activeJob = new NewsgroupListUpdateJob(EventMaster.getNextJobId(), newsgroupService);
        break;
      case INDEXED_DOWNLOAD_FILE:
        activeJob = new IndexedFileDownloadJob(EventMaster.getNextJobId(), (FileDownloadJobParameters)jobParameters, contentService, userConfigurationService.getPrimary());
        break;
      case NEWEST_OVERVIEW:
        activeJob = new GetNewestOverviewJob(EventMaster.getNextJobId(), jobParameters.getString("newsgroupName"), newsgroupService);
        break;
      case OVERVIEW:
        activeJob = new OverviewJob(EventMaster.getNextJobId(), jobParameters.getString("newsgroupName"), Long.parseLong(jobParameters.getString("lowerBound")),
            Long.parseLong(jobParameters.getString("upperBound")), newsgroupService);
        break;
      case OVERVIEW_SAMPLE:
        activeJob = new OverviewSampleJob(EventMaster.getNextJobId(), jobParameters.getString("newsgroupName"), Long.parseLong(jobParameters.getString("sampleCount")), newsgroupService);
        break;
      case POST:
        activeJob = new PostJob(EventMaster.getNextJobId(), ((PostJobParameters)jobParameters).getArticle());
        break;
      default:
        log.warn("Don't know how to build a job for the type " + jobType);
    }
    
    // Every built job keeps the parameter object it was built from.
    activeJob.setJobParameters(jobParameters);
    
    return activeJob;
  }
  
  private Worker getWorkerFor(WorkerType workerType) {
    Worker worker = null;
    
    worker = serviceTracker.getWorkerFor(workerType);
    
    // A missing worker is only logged here; the null is returned to the caller.
    if(worker == null) {
      log.error(String.format("Asked ServiceTracker for a worker to handle type=%s but it came back null", workerType));
    }
    
    return worker;
  }
  
  @EventSubscriber(eventClass=JobCompletedEvent.class)
  public void jobCompleted(JobCompletedEvent event) {
    ActiveJob job = event.getJob();
    
    log.info(String.format("Job Completed: jobId=%d, job=%s", job.getId(), job));
    
    

    if(job instanceof IndexedJob) {
      jobIndexer.removeJob((IndexedJob) job);
    }
    
    
    // Mirrors the insert condition in requestJob, so only rows that were inserted are deleted.
    if(activeJobDao != null && job.isPersistable()) {
      activeJobDao.delete(job);
    }
    requestedJobs.remove(job.getId());

    
    log.debug(String.format("Did not do anything with job with id %d, but could have created a completed job from it", event.getJob().getId()));
  }
  
  public static long getNextEventId() {
    // getAndIncrement is atomic, so concurrent callers never receive the same value.
    return nextJobId.getAndIncrement();
  }

  public List<IndexedJob> getActiveIndexedJobs() {
    // Read-only view; callers change the order through promoteJobs, demoteJobs and moveToTop
    // instead.
    return Collections.unmodifiableList(jobIndexer.getList());
  }

  /**
   * Only sets the flag, so later requestJob calls are refused; jobs already running are not
   * stopped, and repeat calls change nothing.
   */
  public void shutdown() {
    shutdownLock.lock();
    try {
      if(!shutdown) {
        shutdown = true;
      }
    } finally {
      shutdownLock.unlock();
    }
  }

  @EventSubscriber(eventClass=JobPausedEvent.class)
  public void onJobPausedEvent(JobPausedEvent event) {
    // Unlike insert and delete, no isPersistable check is made; the job id is passed straight to
    // the DAO.
    if(activeJobDao != null) {
      activeJobDao.updatePaused(event.getJobId(), true);
    }
  }
  
  @EventSubscriber(eventClass=JobUnpausedEvent.class)
  public void onJobUnpausedEvent(JobUnpausedEvent event) {
    if(activeJobDao != null) {
      activeJobDao.updatePaused(event.getJobId(), false);
    }
  }

  public void pauseJob(long jobId) {
    // An unknown or already completed id finds nothing and the call does nothing; unpauseJob and
    // stopJob behave the same way.
    ActiveJob job = requestedJobs.get(jobId);
    if(job != null) {
      job.pause();
    }
  }

  public void unpauseJob(long jobId) {
    ActiveJob job = requestedJobs.get(jobId);
    if(job != null) {
      job.unpause();
    }
  }

  public void stopJob(long jobId) {
    ActiveJob job = requestedJobs.get(jobId);
    if(job != null) {
      job.stop();
    }
  }

  @EventSubscriber(eventClass=ActiveJobServiceJobIndexerUpdatedEvent.class)
  public void onActiveJobServiceJobIndexerUpdatedEvent(ActiveJobServiceJobIndexerUpdatedEvent event) {
    // Only INDEX_UPDATED actions are written; other actions of this event are ignored.
    if(activeJobDao != null && event.getAction() == ActiveJobServiceJobIndexerUpdatedEvent.Action.INDEX_UPDATED) {
      ActiveJob job = event.getJob();
      if(job.isPersistable()) {
        int index;
        if(job instanceof IndexedJob) {
          index = ((IndexedJob) job).getIndex();
        } else {
          index = -1;
        }
        
        activeJobDao.updateIndex(job.getId(), index);
      }
    }
  }

  public void demoteJobs(Collection<IndexedJob> selectedJobs) {
    // The indexer decides the new positions; these three methods only pass the selection through.
    jobIndexer.demoteJobs(selectedJobs);
  }

  public void promoteJobs(Collection<IndexedJob> selectedJobs) {
    jobIndexer.promoteJobs(selectedJobs);
  }

  public void moveToTop(Collection<IndexedJob> selectedJobs) {
    jobIndexer.moveToTop(selectedJobs);
  }
  
  public void setActiveJobDao(ActiveJobDAO activeJobDao) {
    this.activeJobDao = activeJobDao;
  }
  
  /**
   * Read only in onSystemStartupEvent, so it has to be set before that event is published.
   */
  public void setLoadPersistedJobs(boolean loadPersistedJobs) {
    this.loadPersistedJobs = loadPersistedJobs;
  }

  @EventSubscriber(eventClass=SystemStartupEvent.class)
  public void onSystemStartupEvent(SystemStartupEvent event) {
    if(loadPersistedJobs) {
      // This path calls the DAO without a null check, so loading persisted jobs needs
      // setActiveJobDao first.
      Collection<ActiveJob> jobs = activeJobDao.findAll();
      
      // Cleared after reading and before re-requesting, because requestJob inserts each
      // persistable job again; without the clear every reloaded job would be stored twice.
      activeJobDao.clear();
      
      for(ActiveJob job : jobs) {
        requestJob(job);
      }
      
      // The count is the number of jobs read from the DAO, including any that requestJob refused.
      log.info("Loaded " + jobs.size() + " active jobs");
    }
  }
}
