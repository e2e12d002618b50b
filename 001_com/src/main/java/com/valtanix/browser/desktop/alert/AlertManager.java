/*
 * Turns work-engine events received through the event bus into Alert objects, keeps the five most
 * recent in a queue, and announces each new one through the alertRaised signal. Three subscriber
 * methods build alerts: one for download jobs being added, one for generic job notifications whose
 * text comes from message bundle keys, and one for completed download and newsgroup-list jobs. All
 * of them go through addAlert, which stores and trims the queue and then emits on the GUI thread.
 * The list, popup and status bar widgets connect to alertRaised, and the list widget reads
 * getAlerts to fill itself when it starts.
 */
package com.valtanix.browser.desktop.alert;

import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.event.events.ActiveJobServiceJobIndexerUpdatedEvent;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.JobNotificationEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.NewsgroupListUpdateJob;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Manages all of the alerts raised by the framework.
 */
public class AlertManager extends QObject {
    private static Logger log = Logger.getLogger(AlertManager.class);

    /**
     * Emitted once for each stored alert, from the GUI thread, with the new alert as its argument.
     */
    public final QSignalEmitter.Signal1<Alert> alertRaised = new QSignalEmitter.Signal1<Alert>();

    /**
     * Held oldest first; a ConcurrentLinkedQueue lets adds from event threads and iteration
     * through getAlerts run at the same time.
     */
    private final Queue<Alert> alerts = new ConcurrentLinkedQueue<Alert>();

    /**
     * Upper bound on stored alerts; when it is exceeded the oldest alerts are dropped, never the
     * new one.
     */
    private final int MAX_SIZE = 5;

    public AlertManager() {
        // Registers the @EventSubscriber methods below with the event bus.
        AnnotationProcessor.process(this);
    }

    public void shutdown() {
    }

    public Collection<Alert> getAlerts() {
        // Read-only view over the live queue, not a snapshot, so later adds and trims show through
        // it.
        return Collections.unmodifiableCollection(alerts);
    }

    /**
     * Adds an alert to the queue and notifies all listeners that an alert is
     * being raised.
     */
    private void addAlert(final Alert alert) {
        alerts.add(alert);

        // Trimming example: with five alerts stored, a sixth add makes the size 6, so one poll
        // removes the oldest and leaves 5. The outer check runs without the lock, so the loop
        // re-checks inside the lock and a second caller seeing the same overflow polls nothing
        // more.
        if (alerts.size() > MAX_SIZE) {
            synchronized(alerts) {
                while (alerts.size() > MAX_SIZE) {
                    alerts.poll();
                }
            }
        }

        // emit on GUI thread
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            public void run() {
                // The alert is stored before this runs, so a listener reading getAlerts already
                // sees it.
                alertRaised.emit(alert);
            }
        });
    }

    @EventSubscriber(eventClass = ActiveJobServiceJobIndexerUpdatedEvent.class)
    public void onActiveJobServiceJobIndexerUpdatedEvent(ActiveJobServiceJobIndexerUpdatedEvent event) {
        // Only newly added download jobs raise an alert; other actions and other job types are
        // ignored.
        if (event.getAction() == ActiveJobServiceJobIndexerUpdatedEvent.Action.ADDED &&
                event.getJob() instanceof IndexedFileDownloadJob) {
            IndexedFileDownloadJob job = (IndexedFileDownloadJob)event.getJob();
            // The job's display name fills {0} of the bundle text.
            String details = MessageFormat.format(DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "download_started_details"), job.getDisplayName());
            Alert alert = new DefaultAlert(com.valtanix.browser.desktop.alert.Alert.Level.INFO,
                    DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "download_started_shortDescription"), details);
            addAlert(alert);
        }
    }

    @EventSubscriber(eventClass = JobNotificationEvent.class)
    public void onJobNotificationEvent(JobNotificationEvent event) {
        // show notification
        String description = MessageFormat.format(DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, event.getDescriptionKey()), event.getDescriptionValues());
        String details = MessageFormat.format(DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, event.getDetailsKey()), event.getDetailsValues());
        // The event's level string must match a Level constant name exactly, or valueOf throws
        // IllegalArgumentException and no alert is added.
        Alert alert = new DefaultAlert(Alert.Level.valueOf(event.getAlertLevel()), description, details);
        addAlert(alert);
    }

    @EventSubscriber(eventClass = JobCompletedEvent.class)
    public void onJobCompletedEvent(JobCompletedEvent event) {
        // Stays null for outcomes that raise no alert: stopped downloads and job types other than
        // download and newsgroup-list jobs.
        DefaultAlert displayAlert = null;
        ActiveJob job = event.getJob();
        if (job instanceof IndexedFileDownloadJob) {
            IndexedFileDownloadJob downloadJob = (IndexedFileDownloadJob)job;

            if (downloadJob.isSuccess()) {
                MultipleResult multipleResult = (MultipleResult)downloadJob.getResults().getResultForField(ResultField.FILE_DOWNLOAD_RESULT_FILES);
                multipleResult.getResults();

                String details = MessageFormat.format(DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "download_completed_success_details"), downloadJob.getDisplayName());
                displayAlert = new DefaultAlert(com.valtanix.browser.desktop.alert.Alert.Level.INFO,
                        DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "download_completed_success_shortDescription"), details);
            } else if (downloadJob.getState() != JobState.STOPPED) {
                // Reached for failed downloads that were not stopped; with no recorded error the
                // message is empty. The error fills {0} and the display name fills {1}.
                String error = downloadJob.getFileDownloadError() != null ? downloadJob.getFileDownloadError().getMessage() : "";
                String details = MessageFormat.format(DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "download_completed_error_details"), error, downloadJob.getDisplayName());
                displayAlert = new DefaultAlert(com.valtanix.browser.desktop.alert.Alert.Level.ERROR,
                        DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "download_completed_error_shortDescription"), details);
            }
        } else if (job instanceof NewsgroupListUpdateJob) {
            NewsgroupListUpdateJob newsgroupJob = (NewsgroupListUpdateJob)job;
            // With results present, a NOTIFICATION gives the count of result lines; without them,
            // an INFO alert uses the no-new-newsgroups texts.
            if (job.getResults() != null) {
                MultipleResult multipleResult = (MultipleResult)job.getResults().getResultForField(ResultField.NEWGROUPS_LINE);
                List results = multipleResult.getResults();

                displayAlert = new DefaultAlert(Alert.Level.NOTIFICATION,
                        DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "new_newsgroups_shortDescription"),
                        MessageFormat.format(DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "new_newsgroups_details"), results.size()));
            } else {
                displayAlert = new DefaultAlert(Alert.Level.INFO,
                        DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "no_new_newsgroups_shortDescription"),
                        DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "no_new_newsgroups_details"));
            }
        }

        if (displayAlert!= null) {
            final DefaultAlert displayAlert1 = displayAlert;
            // Unlike the other subscribers, this one calls addAlert from the GUI thread, and
            // addAlert then queues the emit once more.
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                public void run() {
                    addAlert(displayAlert1);
                }
            });
        }

    }
}
