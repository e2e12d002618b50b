/*
 * Changes the queue priority of one or more jobs: promote, demote or move to top. Each instance
 * copies its jobs into an array and takes its icon and label from the chosen PriorityAction
 * constant. Triggering the action, or calling execute directly, passes that array to the constant.
 * The constant keeps only the IndexedJob entries and hands them to the work engine's active job
 * service.
 */
package com.valtanix.browser.desktop.download;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.IndexedJob;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

class ChangePriorityOfDownloadsAction extends QAction {
    private static final Logger log = Logger.getLogger(ChangePriorityOfDownloadsAction.class);
    private final PriorityAction priorityAction;
    private final ActiveJob[] activeJobs;

    ChangePriorityOfDownloadsAction(QWidget parent, PriorityAction priorityAction, ActiveJob activeJob) {
        super(parent);
        this.priorityAction = priorityAction;
        activeJobs = new ActiveJob[]{activeJob};
        buildUI();
        connectSignals();
    }

    ChangePriorityOfDownloadsAction(QWidget parent, PriorityAction priorityAction, 
        Collection<? extends ActiveJob> activeJobsList) {
        super(parent);
        this.priorityAction = priorityAction;
        // The jobs are copied once here, so later changes to the caller's collection do not change
        // which jobs are moved.
        activeJobs = activeJobsList.toArray(new ActiveJob[0]);
        buildUI();
        connectSignals();
    }

    public void buildUI() {
        setIcon(priorityAction.getPixmap());

        // The count passed here picks the text key: 1 gives the singular key, while 0 or 3 give
        // the plural key.
        setText(priorityAction.getText(activeJobs.length));
    }

    public void connectSignals() {
        triggered.connect(this, "execute(Boolean)");
    }

    public void disconnectSignals() {
        triggered.disconnect(this, "execute(Boolean)");
    }

    @Override
    protected void disposed() {
        disconnectSignals();
        super.disposed();
    }

    @SuppressWarnings("unused")
    public void execute(Boolean checked) {
        if (activeJobs != null) {
            priorityAction.execute(activeJobs);
        }
    }
    
    /**
     * Each constant holds a singular message key, a plural message key and an icon loaded from the
     * classpath icons folder.
     */
    public static enum PriorityAction {

        PROMOTE("promoteJob", "promoteJobs", "move-up_16x16.png"),
        DEMOTE("demoteJob", "demoteJobs", "move-down_16x16.png"),
        TOP("moveJobToTop", "moveJobsToTop","move-to-top_16x16.png");
        private final String singleTextKey;
        private final String multipleTextKey;
        private final QPixmap pixmap;

        private PriorityAction(String singleTextKey, String multipleTextKey, 
            String pixmapName) {
            this.singleTextKey = singleTextKey;
            this.multipleTextKey = multipleTextKey;
            // The pixmap is built in the enum constructor, so all three icons load once when the
            // enum class initializes and are shared by every action that uses them.
            this.pixmap = new QPixmap("classpath:icons/" + pixmapName);
        }
        
        protected String getText(long count) {
            return DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, 
                count == 1 ? singleTextKey : multipleTextKey);
        }
        
        public QPixmap getPixmap() {
            return pixmap;
        }

        /**
         * Input order is kept in the list, and jobs that are not IndexedJob are dropped without
         * notice. If no job qualifies, the service still receives an empty list rather than no
         * call.
         */
        protected void execute(ActiveJob[] activeJobsListArray) {
            ActiveJobService activeJobService = WorkEngineController.getActiveJobService();
            List<IndexedJob> indexedJobs = new LinkedList<IndexedJob>();
            for(ActiveJob activeJob : activeJobsListArray) {
                if (activeJob instanceof IndexedJob) {
                    indexedJobs.add((IndexedJob) activeJob);
                }
            }
            // Dispatch is on the constant itself and the switch has no default, so a constant
            // without a case here would make no service call.
            switch (this) {
                case PROMOTE:
                    activeJobService.promoteJobs(indexedJobs);
                    break;

                case DEMOTE:
                    activeJobService.demoteJobs(indexedJobs);
                    break;

                case TOP:
                    activeJobService.moveToTop(indexedJobs);
                    break;
            }
        }
    }
}
