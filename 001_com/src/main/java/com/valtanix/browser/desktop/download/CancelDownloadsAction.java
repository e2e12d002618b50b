/*
 * Provides a menu or toolbar action that stops one job or a fixed group of jobs when triggered.
 * Both constructors copy the jobs into an array, set the label and icon, and connect the triggered
 * signal to cancelDownloads. cancelDownloads calls stop on each job in array order. Disposal
 * disconnects that signal before the base class finishes.
 */
package com.valtanix.browser.desktop.download;

import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.job.ActiveJob;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;

class CancelDownloadsAction extends QAction implements SignalManager {

    private final ActiveJob[] activeJobs;

    CancelDownloadsAction(QWidget parent, ActiveJob activeJob) {
        super(parent);
        activeJobs = new ActiveJob[]{activeJob};
        buildUI();
        connectSignals();
    }

    CancelDownloadsAction(QWidget parent, Collection<? extends ActiveJob> activeJobsList) {
        super(parent);
        // toArray gives a new array, so jobs added to the collection after construction are not
        // cancelled by this action.
        activeJobs = activeJobsList.toArray(new ActiveJob[0]);
        buildUI();
        connectSignals();
    }

    public void buildUI() {
        setIcon(new QPixmap("classpath:icons/icon_delete_file.png"));
        // Only a length of exactly 1 picks the singular label; an empty collection and any larger
        // one both get the plural label.
        setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL,
                activeJobs.length == 1 ? "cancelDownload" : "cancelAllDownloads"));
    }

    public void connectSignals() {
        triggered.connect(this, "cancelDownloads(Boolean)");
    }

    public void disconnectSignals() {
        triggered.disconnect(this, "cancelDownloads(Boolean)");
    }

    @Override
    protected void disposed() {
        disconnectSignals();
        super.disposed();
    }

    private void cancelDownloads(Boolean checked) {
        for(ActiveJob job : activeJobs) {
            job.stop();
        }
    }

}
