/*
 * Builds a menu action that pauses or resumes one or more download jobs. Each constructor records
 * the jobs and takes one paused snapshot: from the only job, or from the first job of a
 * collection. It then sets the icon and label and connects the triggered signal to pauseDownloads.
 * On trigger, every job is unpaused if the snapshot was paused, and paused otherwise. disposed
 * removes the connection before the action goes away.
 */
package com.valtanix.browser.desktop.download;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobState;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;

import org.apache.log4j.Logger;

class PauseDownloadsAction extends QAction {

    private static final Logger log = Logger.getLogger(PauseDownloadsAction.class);

    private final ActiveJob activeJobs[];

    /**
     * Snapshot taken once at construction; it picks the label and the direction of every later
     * trigger, even if the jobs change state in the meantime.
     */
    private final boolean paused;

    PauseDownloadsAction(QWidget parent, ActiveJob job) {
        super(parent);
        this.activeJobs = new ActiveJob[] { job };
        this.paused = (job.getState() == JobState.PAUSED);

        buildUI();
        connectSignals();
    }

    PauseDownloadsAction(QWidget parent, Collection<? extends ActiveJob> jobs) {
        super(parent);
        this.activeJobs = jobs.toArray(new ActiveJob[0]);
        // The collection must hold at least one job, or activeJobs[0] throws. Mixed states only
        // log a warning, and the first job's state still drives every job.
        this.paused = activeJobs[0].getState() == JobState.PAUSED;

        for (ActiveJob job : activeJobs) {
            if ((job.getState() == JobState.PAUSED) != paused) {
                log.warn("All jobs do not share a consistent state.");
                break;
            }
        }

        buildUI();
        connectSignals();
    }

    public void buildUI() {
        setIcon(new QPixmap("classpath:icons/pause_16x16.png"));
        if (activeJobs.length == 1) {
            setText(DisplayMessageService.getString(
                DisplayMessageService.Bundle.GLOBAL,
                paused ? "unpauseDownload" : "pauseDownload"));
        } else if (activeJobs.length > 1) {
            setText(DisplayMessageService.getString(
                DisplayMessageService.Bundle.GLOBAL,
                paused ? "unpauseAllDownloads" : "pauseAllDownloads"));
        }
    }

    public void connectSignals() {
        // The string must match the private slot pauseDownloads(Boolean); renaming that method
        // means changing this string and the one in disconnectSignals.
        triggered.connect(this, "pauseDownloads(Boolean)");
    }

    public void disconnectSignals() {
        triggered.disconnect(this, "pauseDownloads(Boolean)");
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void disposed() {
        // Disconnects before the parent disposal runs, so the slot is not reached once the action
        // is disposed.
        disconnectSignals();
        super.disposed();
    }

    /**
     * The checked flag is ignored; the direction comes only from the paused snapshot.
     */
    private void pauseDownloads(Boolean checked) {
        if (activeJobs != null) {
            for (ActiveJob j : activeJobs) {
                if (paused) {
                    j.unpause();
                } else {
                    j.pause();
                }
            }
        }
    }

}
