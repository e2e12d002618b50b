/*
 * Runs jobs for one worker type on its own thread, pairing each job's next activity with a free
 * executor of that activity's type. Jobs enter through register and are kept in incompleteJobs and
 * queued. Executors arrive through executor-available events into per-type priority queues fixed
 * at construction. The JobQueueWorker thread loops: throttle, take a job, ask it for an activity,
 * wait for an executor, run the activity, re-queue the job. A job with no activity leaves the
 * queue until a JobHasActivitiesEvent re-queues it, and shutdown clears the executor queues,
 * interrupts the thread and drops the event subscriptions.
 */
package com.valtanix.workengine.worker;

import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ExecutorAvailableEvent;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.JobHasActivitiesEvent;
import com.valtanix.workengine.event.events.SystemShutdownEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobQueue;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public abstract class AbstractWorker implements Worker
{
    private static final Logger log = Logger.getLogger(AbstractWorker.class);

    /**
     * Used as the log prefix so each subclass's messages can be told apart.
     */
    private final String logName = getClass().getSimpleName();

    /**
     * Volatile so the job thread's loop sees the change made in onSystemShutdownEvent.
     */
    protected volatile boolean shutdown = false;

    private final JobQueue jobQueue;
    /**
     * Jobs registered here and not yet completed; only these are re-queued by a
     * JobHasActivitiesEvent.
     */
    private final Set<ActiveJob> incompleteJobs = Collections.newSetFromMap(new ConcurrentHashMap<ActiveJob, Boolean>());

    /**
     * Keys are fixed by the constructor, executors of other types are not taken in, and the
     * entries are removed at shutdown.
     */
    private final ConcurrentHashMap<ExecutorType, PriorityBlockingQueue<Executor>> executorMap =
            new ConcurrentHashMap<ExecutorType, PriorityBlockingQueue<Executor>>();

    private final JobQueueWorker jobQueueWorker;

    protected AbstractWorker(ExecutorType... executorTypes)
    {
        for (ExecutorType executorType : executorTypes) {
            executorMap.put(executorType, new PriorityBlockingQueue<Executor>());
        }

        jobQueue = new JobQueue();
        // The thread is created here but only started by startWorker.
        jobQueueWorker = new JobQueueWorker();
    }

    protected void startWorker()
    {
        jobQueueWorker.start();
    }

    abstract public WorkerType getWorkerType();

    public boolean register(ActiveJob activeJob)
    {
        if (activeJob == null) return false;

        // A job is taken only if it needs this worker's type; it is tracked in incompleteJobs so
        // later activity events can re-queue it.
        if (activeJob.getWorkerTypesNeeded().contains(getWorkerType())) {
            incompleteJobs.add(activeJob);
            jobQueue.offerIfNotExists(activeJob);
            return true;
        } else {
            return false;
        }
    }

    public int getJobQueueDepth()
    {
        return jobQueue.size();
    }

    public Set<ActiveJob> getIncompleteJobs()
    {
        // Read-only view, so callers see later changes but cannot modify the set.
        return Collections.unmodifiableSet(incompleteJobs);
    }

    public int getExecutorQueueDepth(ExecutorType executorType)
    {
        // The queues are removed at shutdown.
        PriorityBlockingQueue<Executor> executors = executorMap.get(executorType);
        return executors == null ? 0 : executors.size();
    }

    @EventSubscriber(eventClass=JobHasActivitiesEvent.class)
    public void jobHasActivities(JobHasActivitiesEvent jobHasActivitiesEvent)
    {
        ActiveJob activeJob = jobHasActivitiesEvent.getJob();

        // Events for other worker types are ignored, and only jobs registered here and not yet
        // completed go back on the queue.
        if (getWorkerType() == jobHasActivitiesEvent.getWorkerType()) {
            log.debug(String.format("%s: Received %s under jobHasActivities().  jobQueue.contains(job)=%s, incompleteJob.contains(job)=%s, sameWorkerType=%s",
                    logName,
                    activeJob,
                    jobQueue.contains(activeJob),
                    incompleteJobs.contains(activeJob),
                    getWorkerType() == jobHasActivitiesEvent.getWorkerType()
            ));

            if (incompleteJobs.contains(activeJob)) {
                jobQueue.offerIfNotExists(activeJob);
            }
        }
    }

    @EventSubscriber(eventClass=JobCompletedEvent.class)
    public void jobCompleted(JobCompletedEvent jobCompletedEvent)
    {
        // The log line is written only when the job was registered here; the queue removal runs
        // either way.
        if (incompleteJobs.remove(jobCompletedEvent.getJob())) {
            log.info(String.format("%s: Removed job %s from queue", logName, jobCompletedEvent.getJob()));
        }
        jobQueue.remove(jobCompletedEvent.getJob());
    }

    @EventSubscriber(eventClass=SystemShutdownEvent.class)
    public void onSystemShutdownEvent(SystemShutdownEvent systemShutdownEvent)
    {
        shutdown = true;

        // Removing each queue makes later executor-available events and getExecutorQueueDepth
        // treat the type as unknown.
        for (ExecutorType executorType : executorMap.keySet()) {
            PriorityBlockingQueue<Executor> executors = executorMap.remove(executorType);

            if (executors != null) {
                executors.clear();
            }
        }

        // Interrupting cuts short any wait in throttle, take, nextActivity or the executor take,
        // so the loop can check the shutdown flag and exit.
        jobQueueWorker.interrupt();

        // Stops further event delivery to this worker.
        AnnotationProcessor.unprocess(this);
    }

    @EventSubscriber(eventClass=ExecutorAvailableEvent.class)
    public void executorAvailable(ExecutorAvailableEvent executorAvailableEvent)
    {
        // Executors of a type this worker was not built for, or arriving after shutdown, are
        // ignored.
        PriorityBlockingQueue<Executor> executors = executorMap.get(executorAvailableEvent.getExecutor().getType());

        if (executors != null) {
            log.debug(logName + ": Received executorAvailableEvent with executor = " + executorAvailableEvent.getExecutor());

            executors.offer(executorAvailableEvent.getExecutor());

            log.debug(String.format("%s: executor set = {%s}", logName, executors));
        }
    }

    public void join() throws InterruptedException
    {
        jobQueueWorker.join();
    }

    protected class JobQueueWorker extends Thread
    {
        private JobQueueThrottle throttle;

        public JobQueueWorker()
        {
            setName(String.format("%s Thread-%d", AbstractWorker.this.getClass().getSimpleName(), getId()));
            throttle = new JobQueueThrottle();
        }

        public void run()
        {
            // Each interrupted wait restarts the loop, which is how a shutdown interrupt reaches
            // the exit below.
            while (!shutdown) {
                try {
                    throttle.throttle();
                } catch (InterruptedException e) {
                    log.warn(logName + ": throttle() was interrupted...");
                    continue;
                }

                ActiveJob activeJob = null;
                try {
                    log.debug(logName + ": Trying to pull a new job...");
                    activeJob = jobQueue.take();
                    log.debug(logName + ": Pulled job: " + activeJob);
                } catch (InterruptedException e) {
                    log.warn(logName + ": jobQueue.take() interrupted...");
                    continue;
                }

                Activity activity = null;
                try {
                    activity = activeJob.nextActivity(getWorkerType());
                } catch (InterruptedException e) {
                    log.warn(logName + ": job.nextActivity(...) interrupted...");
                    // The job is put back so it gets another try on a later pass.
                    jobQueue.offerIfNotExists(activeJob);
                    continue;
                }

                log.debug(logName + ": Pulled activity from job: " + activity);

                // A job with nothing to do is not re-queued here; a later JobHasActivitiesEvent
                // puts it back.
                if (activity == null) {
                    log.debug(String.format("%s: activity was null! job id = %d",
                            AbstractWorker.this.logName,
                            activeJob.getId()));
                } else {
                    log.debug(String.format("%s: activity with id %d found -- obtaining an executor", AbstractWorker.this.logName, activity.getId()));
                    final Executor executor;
                    try {
                        PriorityBlockingQueue<Executor> executors = executorMap.get(activity.getExecutorType());
                        if (executors == null) {
                            log.warn(logName + ": no executor queue for activity " + activity.getId());
                            continue;
                        }
                        // Blocks until an executor of this type is free; the queue's ordering,
                        // from Executor's compareTo, decides which one is taken.
                        executor = executors.take();
                    } catch (InterruptedException e) {
                        log.error(logName, e);
                        continue;
                    }
                    log.debug(logName + ": using " + executor + " for activity " + activity.getId());
                    // The executor is not returned here; it goes back to its queue when it
                    // publishes an executor-available event, as finishSession does.
                    activity.executeWith(executor);

                    log.debug(logName + ": done using " + executor + " for activity " + activity.getId());

                    // Re-queued so its next activity is fetched on a later pass.
                    jobQueue.offerIfNotExists(activeJob);
                }
            }

            // Once the loop ends, publishes an event asking that this worker be deregistered.
            EventMaster.get().publish(EventFactory.buildDeregisterThisWorkerEventFor(AbstractWorker.this, "Worker shutdown"));

            log.info(logName + ": Thread complete");
        }

        private class JobQueueThrottle
        {
            private long lastTime = System.currentTimeMillis();
            private long elapsedTime = 0;

            /**
             * Minimum spacing in milliseconds between job pulls.
             */
            private static final long minElapsedTime = 50;

            public void throttle() throws InterruptedException
            {
                long currentTime = System.currentTimeMillis();
                // If less than 50 ms passed since lastTime, sleeps the rest, e.g. 20 ms elapsed
                // gives a 30 ms sleep; lastTime moves forward only once a call finds 50 ms or more
                // has passed.
                elapsedTime = currentTime - lastTime;

                if (elapsedTime < minElapsedTime) {
                    Thread.sleep(minElapsedTime - elapsedTime);
                } else {
                    lastTime = currentTime;
                }
            }
        }
    }

    protected void offerExecutor(Executor executor)
    {
        // Unlike executorAvailable, which ignores an unknown type silently, this logs it as an
        // error.
        if (executorMap.keySet().contains(executor.getType())) {
            executorMap.get(executor.getType()).offer(executor);
        } else {
            log.error(String.format("%s: Executor Map %s does not contain a type for executor %s",
                    logName,
                    executorMap,
                    executor));
        }
    }

    protected PriorityBlockingQueue<Executor> getExecutorQueue(ExecutorType executorType)
    {
        return executorMap.get(executorType);
    }

    protected void removeExecutor(Executor executor)
    {
        PriorityBlockingQueue<Executor> executors = executorMap.get(executor.getType());
        if (executors != null)
            executors.remove(executor);
    }

    protected void offerJob(ActiveJob job)
    {
        jobQueue.offerIfNotExists(job);
    }
}
