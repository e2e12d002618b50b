/*
 * Fetches the newsgroups created since the last stored update over NNTP and saves them. The
 * constructor queues one NNTP_NEWGROUPS activity whose parameter is the last-update time in GMT.
 * onActivityCompletionEvent then saves the returned newsgroups, advances the stored time,
 * publishes an update event and completes the job. A failed activity ends as COMPLETE_FAILURE
 * without saving, so the next run asks for the same period again.
 */
package com.valtanix.workengine.job;

import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.workengine.activity.Activity;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.activity.MasterActivityProvider;
import com.valtanix.workengine.activity.nntp.NewgroupsActivityParameters;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.ActivityExceptionEvent;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.progress.ProgressUnit;
import com.valtanix.workengine.worker.WorkerType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Job for updating the usenet newsgroup list. Requests the newsgroups created
 * since the last update, saves them to the database and records the time of
 * this update.
 */
public class NewsgroupListUpdateJob extends AbstractJob {
    
    private static final Logger log = Logger.getLogger(NewsgroupListUpdateJob.class);
    
    private final NewsgroupService newsgroupService;
    
    private ProgressComponent progressComponent;
    private int counter = 0;

    public NewsgroupListUpdateJob(long id, NewsgroupService newsgroupService) {
        super(id);
        this.newsgroupService = newsgroupService;
        
        activityQueue.registerWorkerTypesNeeded(new WorkerType[]{WorkerType.NNTP});
        
        // There is only one activity necessary to perform this job, so add it
        final Activity activity = MasterActivityProvider.getInstance()
                .getActivity(ActivityType.NNTP_NEWGROUPS, new NewgroupsActivityParameters(id, getLastUpdateParameter()));
        activityQueue.add(activity);
        
        progressComponent = new ProgressComponent(this, ProgressUnit.PERCENT);
        
        // This object receives every ActivityCompletionEvent and ActivityExceptionEvent published,
        // which is why both handlers first compare job ids.
        AnnotationProcessor.process(this);  
    }

    @Override
    public Activity nextActivity(WorkerType workerType) {
        // Each call adds 33 to the percent numerator, giving 33, 66 and 99 on the first three
        // calls; finish() is called once the activity completes.
        progressComponent.setNumerator(++counter * 33);
        return super.nextActivity(workerType);
    }
    
    private String getLastUpdateParameter() {
        Date lastUpdate = newsgroupService.getNewsgroupListLastUpdated();
        // With no recorded update, falls back to the epoch, so the request covers every group
        // created since then.
        if (lastUpdate==null) {
            lastUpdate = new Date(0);
        }

        // Locale.US and the GMT zone make the text independent of the host's locale and default
        // zone, and z prints GMT.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss z", Locale.US);
        final TimeZone gmt = TimeZone.getTimeZone("GMT");
        dateFormat.setTimeZone(gmt);
        return dateFormat.format(lastUpdate);
    }
    
    private void setLastUpdateParameter() {
        final TimeZone gmt = TimeZone.getTimeZone("GMT");
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(gmt);
        // getTime() yields the current instant whatever the calendar's zone; the JVM's default
        // zone is stored alongside it.
        newsgroupService.setNewsgroupListLastUpdated(calendar.getTime(), TimeZone.getDefault());
    }
    
    @EventSubscriber(eventClass=ActivityCompletionEvent.class)
    @Override
    public void onActivityCompletionEvent(ActivityCompletionEvent evt) {
        if (this.getId() != evt.getJobId()) {
            return;
        }
        // Finished before the success check, so progress closes on failure as well.
        progressComponent.finish();
        if (!evt.getActivity().isSuccess()) {
            // if activity failed to complete, bail out
            log.error("NewsgroupListUpdateJob activity failure" + evt);
            // A failed activity fails the job without advancing the update time.
            this.complete(JobState.COMPLETE_FAILURE);
            return;
        }
        Results activityResults = evt.getActivity().getResults();
        if (activityResults != null) {
            log.debug("NewsgroupListUpdateJob storing results");
            // The NEWGROUPS_LINE entry is read as a MultipleResult whose elements are used as
            // Newsgroup objects.
            MultipleResult<Newsgroup> resultNewgroupsLineStrings = (MultipleResult) activityResults
                .getResultForField(ResultField.NEWGROUPS_LINE);
            List<Newsgroup> newsgroupLines = resultNewgroupsLineStrings.getResults();
            // Save them in the database
            newsgroupService.saveNewsgroups(newsgroupLines);
            // Runs only after saveNewsgroups returns, so an exception while saving leaves the old
            // update time and the next run retries the same period.
            setLastUpdateParameter();
            results = new Results();
            results.setResultForField(new MultipleResult<Newsgroup>(newsgroupLines, ResultField.NEWGROUPS_LINE));            
            EventMaster.get().publish(EventFactory.buildNewsgroupListUpdatedEvent(newsgroupLines));
        } else {
            log.debug("No new newsgroups found");
        }         
        // Reached both after saving and when the activity returned no results; the latter leaves
        // the update time unchanged.
        this.complete(JobState.COMPLETE_SUCCESS);
    }    
    
    /**
     * Logs activity exceptions for this job, overriding the parent
     * implementation
     */
    @EventSubscriber(eventClass=ActivityExceptionEvent.class)
    @Override    
    public void onActivityExceptionEvent(ActivityExceptionEvent exEvent) {
        if (this.getId()!=exEvent.getJobId()) {
            return;
        }
        // Only logs; this handler never calls complete, so the job's final state comes from the
        // completion event.
        log.error("NewsgroupListUpdateJob Failure: " + exEvent);
    }

    public JobType getType() {
        return JobType.GROUPLIST_UPDATE;
    }
    
}
