/*
 * A modal progress dialog for one running job. It subscribes itself to the event bus, moves its
 * bar as progress events for that job arrive, and closes once the job's completion event comes in.
 * The bus callbacks only filter by job identity, then hand the widget work to the GUI thread,
 * where Qt widgets must be changed. Subscriptions are removed on completion and again on dispose,
 * and the timer is disconnected on dispose.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * A dialog that appears while a newsgroup active job is running
 */
public class NewsgroupUpdatingDialog extends QProgressDialog {

    private static final Logger log = Logger.getLogger(QProgressDialog.class);
    private ActiveJob job;
    private QProgressBar progressBar;
    private QTimer timer;

    public NewsgroupUpdatingDialog(QWidget parent, ActiveJob job) {
        super(parent);
        this.job = job;
        this.setWindowTitle(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "updatingNewsgroupsDialogTitle"));
        this.setModal(true);

        // This must run after job is assigned, because the handlers compare against it as soon as
        // events can be delivered.
        AnnotationProcessor.process(this); // enable event subscriber annotations

        // Set a timer that will update the GUI even when the background task isn't running
        this.timer = new QTimer(this);
        timer.timeout.connect(this, "update()");
        // update() only schedules a repaint, so the 300 ms tick keeps the dialog drawn between
        // progress events.
        timer.start(300); // repeat this timer every this many milliseconds

        // Hide the size grip
        this.setSizeGripEnabled(false);

        // Hide the cancel button
        this.setCancelButton(null);

        this.setLabelText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "updatingNewsgroupsDialogInstructions"));

    }

    @Override
    protected void disposed() {
        this.timer.timeout.disconnect(this, "update()");
        AnnotationProcessor.unprocess(this);
        super.disposed();
    }

    @EventSubscriber(eventClass = ProgressingComponentEvent.class)
    public void onProgressingComponentEvent(final ProgressingComponentEvent event) {
        // Matches by reference on the progressable object, so progress from any other job is
        // ignored.
        if (this.job != null && event.getProgressComponent().getProgressable() == this.job) {
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                @Override
                public void run() {
                    NewsgroupUpdatingDialog.this.setValue(event.getProgressComponent().getPercentDone());

                }
            });
        }
    }

    @EventSubscriber(eventClass = JobCompletedEvent.class)
    public void onJobCompletedEvent(JobCompletedEvent event) {
        if (event.getJob() != this.job) {
            return;
        }
        // Unsubscribes at once on the delivering thread, before the close runs later on the GUI
        // thread, so no further events reach this dialog in between.
        AnnotationProcessor.unprocess(this);
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            @Override
            public void run() {
                NewsgroupUpdatingDialog.this.close();
            }
        });
    }

}
