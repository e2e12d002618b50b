/*
 * Drives a per-element download button: triggering the action starts a file download job on a
 * background thread, and the action then follows that job through event-bus notifications.
 * Progress events for the same job rewrite the button text as a percentage. The completion event
 * either rebinds the triggered signal so the next click opens the produced file in the platform
 * file browser, or restores the download label. The downloadJob reference is set on the background
 * thread and compared by identity in both subscribers. Signal connections and event subscriptions
 * are released through disconnectSignals, on dispose or on invalidate.
 */
package com.valtanix.browser.desktop.contentpane;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.content.nzb.FileDownloadContentNzbWriter;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.ResultField;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;

import java.io.File;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * The parent passed to the constructor must be a QAbstractButton, because downloadFile and both
 * event handlers cast parent() to that type to change its text, icon and enabled state.
 */
class DownloadAction extends QAction {

    private static final Logger log = Logger.getLogger(DownloadAction.class);

    static final QPixmap SHOW_IN_FILE_BROWSER_PIXMAP = new QPixmap("classpath:icons/icon_folder_open_16x16.png");
    private static final QIcon INDIVIDUAL_DOWNLOAD_PIXMAP = new QIcon("classpath:icons/icon_download_16x16.png");

    /**
     * Job built for the latest click and null until the first one; each event handler compares its
     * event's job to this reference, so events for other jobs are ignored.
     */
    private ActiveJob downloadJob;

    /**
     * Tracks the one slot currently attached to the triggered signal: downloadFile from
     * construction, replaced by showInFolder once a completed job has produced a file.
     */
    private final QtSignalConnectionManager triggeredSignal;

    /**
     * Set only when the download info is persisted; in the in-memory case both keep their default
     * of 0.
     */
    private long elementId;
    private long nodeId;

    private final DownloadData downloadData;
    private final String fileName;
    /**
     * True when the DownloadData carries no in-memory content, which selects the node and element
     * id branch in downloadFile; in that case downloadData and fileName stay null.
     */
    private final boolean persistedDownloadInfo;

    // used by showInFolder
    private File showInFolderFile = null;

    /*
     *****************************************************************************
     * Creates the DownloadAction for the given element, using either the in-memory
     * download content or the persisted node/element ids of the download data
     */
    DownloadAction(QObject parent, DownloadData downloadData, Element element) {
        super(parent);

        if (downloadData.getFileDownloadContent() != null) {
            this.downloadData = downloadData;
            fileName = element.getName();

            persistedDownloadInfo = false;
        }
        else {
            this.nodeId = downloadData.getNodeId();
            this.downloadData = null;
            this.fileName = null;

            this.elementId = element.getId();
            persistedDownloadInfo = true;
        }

        // Connecting here means the first trigger of the action always runs downloadFile.
        triggeredSignal = new QtSignalConnectionManager(triggered, this, "downloadFile(Boolean)");
    }


    /*
     *****************************************************************************
     * Disables the button, then builds and requests the job which downloads the element.
     * Subscribes for notification of JobCompletedEvents and ProgressingComponentEvent in order
     * to update the UI according to the state of that job.
     */
    private void downloadFile(Boolean isChecked) {

        // The button shows 0 % and is disabled at once, before any background work runs, so it
        // cannot be clicked again while the job is being built.
        QAbstractButton qButton = (QAbstractButton) parent();
        qButton.setText("0 %");
        qButton.setDisabled(true);
        setDisabled(true);

        // Job building may serialise the whole download content to NZB text, so it runs off the
        // GUI thread.
        ThreadUtils.invokeLaterOnBackgroundThread(log,
            new Runnable() {

                @Override
                public void run() {

                    // subscribe for progress and job completion events
                    AnnotationProcessor.process(DownloadAction.this);

                    ActiveJobService activeJobService = WorkEngineController.getActiveJobService();

                    // Persisted data downloads by node id plus the single element id. Otherwise
                    // the in-memory content is converted to NZB bytes, and the element name is
                    // passed both as the one entry of the list and as the final argument.
                    if (persistedDownloadInfo)
                        downloadJob = activeJobService.buildJob(JobType.INDEXED_DOWNLOAD_FILE,
                            new FileDownloadJobParameters(nodeId, Collections.singletonList(elementId)));
                    else
                        downloadJob = activeJobService.buildJob(JobType.INDEXED_DOWNLOAD_FILE,
                            new FileDownloadJobParameters(FileDownloadContentNzbWriter
                                .toNzb(downloadData.getFileDownloadContent()).getBytes(),
                                Collections.singletonList(fileName), fileName));

                    // The job is requested only after the subscriptions above have been
                    // registered, so its earliest progress and completion events reach this
                    // action.
                    activeJobService.requestJob(downloadJob);
                }
            });
    }


    /*
     *****************************************************************************
     * "show" is the textual replacement of "download" once job has been completed.
     * This method is called when the user clicks on the "show in folder" button. 
     */
    private void showInFolder(Boolean isChecked) {

        ThreadUtils.invokeLaterOnBackgroundThread(log,
            new Runnable() {

                @Override
                public void run() {
                    // Stays null until a completed job has produced a file; a trigger before then
                    // does nothing.
                    if (showInFolderFile != null)
                        PlatformProvider.getPlatform().selectFileOrFolder(showInFolderFile.getAbsolutePath());
                }
            });
    }


    /*
     *****************************************************************************
     * Updates this specific action's progress bar by updating its text if appropriate
     */
    @EventSubscriber(eventClass = ProgressingComponentEvent.class)
    public void onProgressingComponentEvent(final ProgressingComponentEvent event) {

        // Progress events are published for every progressing component, and the identity check
        // keeps only this button's job. The widget update is posted to the GUI thread.
        if (event.getProgressComponent().getProgressable() == downloadJob) {

            ThreadUtils.invokeLaterOnGuiThread(log,
                new Runnable() {

                    @Override
                    public void run() {
                        QAbstractButton qButton = ((QAbstractButton) parent());

                        // The icon is cleared so the button shows only the percentage, for example
                        // 42 %.
                        qButton.setIcon(null);
                        qButton.setText(event.getProgressComponent().getPercentDone() + " %");
                    }
                });
        }
    }


    /*
     *****************************************************************************
     * Once the download job is completed, turns the button into a "show" button if a file
     * was produced, otherwise restores the "download" button. Re-enables the button.
     */
    @EventSubscriber(eventClass = JobCompletedEvent.class)
    public void onJobCompletedEvent(final JobCompletedEvent event) {

        // Same identity filter as the progress handler, so completions of unrelated jobs leave
        // this button untouched.
        if (event.getJob() == downloadJob) {

            ThreadUtils.invokeLaterOnGuiThread(log,
                new Runnable() {

                    @Override
                    public void run() {

                        // When the job has no results, showInFolderFile keeps its current value.
                        if (event.getJob().getResults() != null) {

                            @SuppressWarnings("unchecked")
                            MultipleResult<ProcessedContent> multipleProcessedContent =
                                (MultipleResult<ProcessedContent>) event.getJob().getResults()
                                    .getResultForField(ResultField.PROCESSED_CONTENTS);

                            // The first content whose type is neither HEADERS nor MESSAGE supplies
                            // the file, and the labelled break stops there. For contents [HEADERS,
                            // MESSAGE, A, B], the file of A is kept even if it is null, and B is
                            // never looked at.
                            PROCESSED_CONTENT_BREAK: for (ProcessedContent processedContent : multipleProcessedContent
                                .getResults()) {

                                if (processedContent.getType() != ContentType.HEADERS
                                    && processedContent.getType() != ContentType.MESSAGE) {

                                    // no point in adding a "show" button if there is no file associated with the content
                                    showInFolderFile = processedContent.getFile();
                                    break PROCESSED_CONTENT_BREAK;
                                }
                            }
                        }

                        QAbstractButton qButton = ((QAbstractButton) parent());

                        if (showInFolderFile != null) {
                            qButton.setIcon(new QIcon(SHOW_IN_FILE_BROWSER_PIXMAP));
                            qButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "show"));
                            qButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "show"));

                            // connect first detaches downloadFile, so from now on a trigger runs
                            // showInFolder instead of starting another download.
                            triggeredSignal.connect(DownloadAction.this, "showInFolder(Boolean)");
                        }
                        else {
                            qButton.setIcon(new QIcon(INDIVIDUAL_DOWNLOAD_PIXMAP));
                            qButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "download_button"));
                            qButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "download_button"));
                            // Disconnecting before connecting leaves exactly one
                            // clicked-to-triggered link, so a single click triggers the action
                            // once.
                            qButton.clicked.disconnect(DownloadAction.this.triggered);
                            qButton.clicked.connect(DownloadAction.this.triggered);
                        }

                        qButton.setEnabled(true);
                    }
                });
        }
    }


    /*
     *****************************************************************************
     * Disconnects this QT action from any event listening
     */
    @Override
    protected void disposed() {

        // Also removes the event-bus subscriptions before Qt disposes the object.
        disconnectSignals();

        super.disposed();
    }


    /*
     *****************************************************************************
     * Clean the listeners and disconnect from the elements in order to allow
     * garbage collection.
     */
    public void invalidate() {

        disconnectSignals();
    }


    /*
     *****************************************************************************
     * Disconnect from event notifications in order to allow garbage collection.
     */
    private void disconnectSignals() {

        // Removes the subscriptions that downloadFile registered, then detaches whichever slot
        // triggeredSignal currently records.
        AnnotationProcessor.unprocess(this);

        triggeredSignal.disconnect();
    }

    /*
     *****************************************************************************
     * Encapsulates a QT event dispatching.
     */
    private class QtSignalConnectionManager {

        /**
         * In DownloadAction the managed signal is the action's own triggered signal.
         */
        private final QSignalEmitter.AbstractSignal signal;

        /**
         * Only one kind of target is recorded at a time, either a receiver and method pair or a
         * forwarding signal, because each connect method calls disconnect first.
         */
        private Object destinationReceiver;
        private String destinationMethod;
        private QSignalEmitter.AbstractSignal destinationAbstractSignal;

        public QtSignalConnectionManager(QSignalEmitter.AbstractSignal signal, Object destinationReceiver,
            String destinationMethod) {
            this.signal = signal;
            connect(destinationReceiver, destinationMethod);
        }

        public QtSignalConnectionManager(QSignalEmitter.AbstractSignal signal,
            QSignalEmitter.AbstractSignal destinationAbstractSignal) {
            this.signal = signal;
            connect(destinationAbstractSignal);
        }

        public void connect(Object destinationReceiver, String destinationMethod) {

            disconnect();

            this.destinationReceiver = destinationReceiver;
            this.destinationMethod = destinationMethod;

            signal.connect(destinationReceiver, destinationMethod);
        }


        /**
         * Forwards the triggered signal to another signal instead of a method slot.
         */
        public void connect(QSignalEmitter.AbstractSignal destinationAbstractSignal) {

            disconnect();

            this.destinationAbstractSignal = destinationAbstractSignal;

            triggered.connect(destinationAbstractSignal);
        }


        /**
         * Clears each recorded target after detaching it, so a second call does nothing.
         */
        public void disconnect() {

            if (destinationReceiver != null || destinationMethod != null) {
                triggered.disconnect(destinationReceiver, destinationMethod);

                destinationReceiver = null;
                destinationMethod = null;
            }

            if (destinationAbstractSignal != null) {
                triggered.disconnect(destinationAbstractSignal);

                destinationAbstractSignal = null;
            }
        }
    }
}
