/*
 * Builds a menu action that removes finished download jobs from the completed-job service. The
 * constructors copy the given jobs into an array, set a label and connect the triggered signal to
 * clearDownloads. The label is the clear-all-inactive text when the flag is set; otherwise it is
 * the singular or plural text, chosen by the job count. On trigger, each recorded job is passed to
 * removeCompletedJob, and disposed disconnects the slot.
 */
package com.valtanix.browser.desktop.download;

import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.CompletedJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.job.CompletedJob;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;

public class RemoveCompletedJobAction extends QAction implements SignalManager {

    /**
     * Filled by toArray at construction, so later changes to the caller's collection do not affect
     * which jobs are removed.
     */
    private final CompletedJob completedJobs[];


	/** Whether this action clears all inactive downloads. */
	private final boolean allJobs;

    RemoveCompletedJobAction(QWidget parent, CompletedJob job) {
        super(parent);
		allJobs = false;
        this.completedJobs = new CompletedJob[] { job };
    
        buildUI();
        connectSignals();
    }

    RemoveCompletedJobAction(QWidget parent, Collection<? extends CompletedJob> jobs) {
		// Delegates with the clear-all flag off.
		this(parent, jobs, false);
    }

	public RemoveCompletedJobAction(QWidget parent, Collection<? extends CompletedJob> jobs, boolean clearAllJobs) {
		super(parent);

		allJobs = clearAllJobs;
		this.completedJobs = jobs.toArray(new CompletedJob[0]);

		buildUI();
		connectSignals();
	}

    public void buildUI() {
        setIcon(new QPixmap("classpath:icons/icon_delete_file.png"));
		// The flag changes only the label; removal still covers just the jobs passed in. An empty
		// collection gets the plural label, and triggering it removes nothing.
		setText(DisplayMessageService.getString(
				DisplayMessageService.Bundle.GLOBAL,
				(allJobs) ? "clearInactiveDownloads" :
						((completedJobs.length == 1) ? "clearDownload" : "clearDownloads"))
		);
    }

    public void connectSignals() {
        // The string must match the private slot clearDownloads(Boolean); a rename must update
        // both this and disconnectSignals.
        triggered.connect(this, "clearDownloads(Boolean)");
    }

	public void disconnectSignals() {
        triggered.disconnect(this, "clearDownloads(Boolean)");
    }

    @Override
    protected void disposed() {
        disconnectSignals();
        
        super.disposed();
    }

    private void clearDownloads(Boolean checked) {
        // The service is looked up on each trigger, not at construction.
        CompletedJobService completedJobService = 
            WorkEngineController.getCompletedJobService();

        for (CompletedJob job : completedJobs) {
            completedJobService.removeCompletedJob(job);
        }
    }

}
