/*
 * Presents file downloads as a four-column Qt table model in which rows 0 to n-1 are the active
 * IndexedFileDownloadJob entries of jobsList and the remaining rows are CompletedJob entries. The
 * constructor seeds both lists from the WorkEngineController services and registers the
 * @EventSubscriber methods, which disposed() unregisters. Those handlers wrap each list change in
 * begin/end row notifications inside runnables passed to ThreadUtils.invokeLaterOnGuiThread, and
 * progress events emit dataChanged for one row. data() maps a row to its job for the display,
 * decoration, tooltip and custom roles, and buildContextMenu builds actions for the selected rows
 * from the same row mapping.
 */
package com.valtanix.browser.desktop.download;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.desktop.ShowInFileBrowserAction;
import com.valtanix.browser.desktop.content.ContentTypeIcons;
import com.valtanix.browser.desktop.util.QtIndexAnimator;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.CompletedJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.ActiveJobServiceCompletedJobEvent;
import com.valtanix.workengine.event.events.ActiveJobServiceJobIndexerUpdatedEvent;
import com.valtanix.workengine.event.events.JobPriorityChangedEvent;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.CompletedJob;
import com.valtanix.workengine.job.IndexedJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;
import com.valtanix.workengine.progress.ProgressComponent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractTableModel;
import com.trolltech.qt.gui.QMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class FileDownloadTableModel extends QAbstractTableModel
{
   /**
    * Logger.
    */
   private static final Logger log = Logger.getLogger(FileDownloadTableModel.class);


   /**
    * Custom roles answered by data(): ACTIVE_JOB returns the row's IndexedFileDownloadJob,
    * COMPLETE_JOB its CompletedJob and PROGRESS_COMPONENT the active job's ProgressComponent; each
    * gives null for a row of the other kind.
    */
   public static final int ACTIVE_JOB = 32;
   public static final int COMPLETE_JOB = 33;
   public static final int PROGRESS_COMPONENT = 34;
   /**
    * Column indexes in display order; columnHeaders uses the same order and columnCount returns 4
    * to match.
    */
   public static final int COLUMN_NAME = 0;
   public static final int COLUMN_PROGRESS = 1;
   public static final int COLUMN_STATUS = 2;
   public static final int COLUMN_ETA = 3;


   /**
    * Completed jobs, shown below every active row, so completed row r maps to index r -
    * jobsList.size(); new arrivals are inserted at the front.
    */
   private List<CompletedJob> completedJobs = new LinkedList<CompletedJob>();

   /**
    * Active downloads in display order. onProgressingComponentEvent calls contains on it before
    * queueing any work, and getJobsList copies it, so it can be read outside the queued runnables.
    */
   private List<IndexedFileDownloadJob> jobsList = Collections.synchronizedList(new LinkedList<IndexedFileDownloadJob>());

   /**
    * Header texts are looked up once, when the model is built; index i is the header for column i.
    */
   private String[] columnHeaders =
   {
    DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "downloadFilename"),
    DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "downloadProgress"),
    DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "downloadPhase"),
    DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "downloadETA")
   };

   /**
    * Animator bound to this model; updateIndexAnimator keeps its range on the progress column of
    * every active row.
    */
   private QtIndexAnimator indexAnimator = new QtIndexAnimator(this, 200);

   /**
    * Construct new table model with specified parent and populate it with any
    * active indexedJob file downloads and completed jobs.
    *
    * @param parent the parent of this object.
    */
   public FileDownloadTableModel(QObject parent)
   {
      super(parent);

      // Subscribes the annotated handlers below; disposed() reverses it, so a model that is never
      // disposed keeps receiving events.
      AnnotationProcessor.process(this);

      ActiveJobService activeJobService = WorkEngineController.getActiveJobService();

      // Only file-download jobs become rows; other IndexedJob kinds from the active service are
      // skipped, and each kept job goes through addJob, which also refreshes the animator.
      for (IndexedJob indexedJob : activeJobService.getActiveIndexedJobs()) {
         if (indexedJob instanceof IndexedFileDownloadJob) {
            addJob((IndexedFileDownloadJob) indexedJob);
         }
      }

      CompletedJobService completedJobService = WorkEngineController.getCompletedJobService();

      // Completed jobs are appended in the order the service returns them, after any active rows
      // added above.
      completedJobs.addAll(completedJobService.getCompletedJobs());
   }

   @Override
   protected void disposed()
   {
      AnnotationProcessor.unprocess(this);

      super.disposed();
   }

   /**
    * There only a fixed number of columns in the model.
    *
    * @param parent the (empty) parent index - table model so contents are one-dimensional for "rows".
    *
    * @return the number of columns.
    */
   @Override
   public int columnCount(QModelIndex parent)
   {
      // The parent index is ignored because the table is flat; 4 matches the COLUMN_* constants
      // and the columnHeaders length.
      return 4;
   }

   @Override
   public Object data(QModelIndex index, int role)
   {
      // All listed roles share the row lookup below; any other role falls through to default and
      // yields null.
      switch (role) {
         case Qt.ItemDataRole.DisplayRole : // what is displayed in cell
         case Qt.ItemDataRole.DecorationRole : // what is decorated in the cell
         case Qt.ItemDataRole.ToolTipRole :
         case PROGRESS_COMPONENT :
         case ACTIVE_JOB :
         case COMPLETE_JOB :
         {
            IndexedFileDownloadJob indexedJob = null;
            CompletedJob completedJob = null;

            // Picks exactly one job per row; with 3 active and 2 completed jobs, row 4 gives
            // completedJobs.get(4 - 3), the second completed job.
            if (index.row() < jobsList.size()) {
               indexedJob = jobsList.get(index.row());
            } else {
               completedJob = completedJobs.get(index.row() - jobsList.size());
            }

            if (indexedJob == null && completedJob == null) {
               return null;
            }

            switch (role) {
               case Qt.ItemDataRole.DisplayRole :
                  switch (index.column()) {
                     // Completed jobs keep their display name in the results map under
                     // "displayName".
                     case 0 :
                        // filename
                        if (indexedJob != null) {
                           return indexedJob.getDisplayName();
                        } else if (completedJob != null) {
                           return completedJob.getResultsMap().get("displayName");
                        } else {
                           return null;
                        }

                     // Active rows return the ProgressComponent object itself; for completed rows
                     // this breaks out and data() returns null.
                     case 1 :
                        if (indexedJob != null) {
                           ProgressComponent progressComponent = indexedJob.getProgressComponent();
                           return progressComponent;
                        }
                        // progress handled by delegate
                        break;

                     case 2 :
                        // phase
                     {
                        JobState jobState = (indexedJob != null)
                                               ? indexedJob.getState()
                                               : completedJob.getJobState();

                        String userFriendlyState;
                        // ACTIVE and PAUSED are refined through
                        // indexedJob.isHasInProgressActivities(): RUNNING versus PENDING, and
                        // PAUSING versus PAUSED.
                        switch (jobState) {
                           case ACTIVE :
                              if (indexedJob.isHasInProgressActivities()) {
                                 userFriendlyState = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "RUNNING");
                              } else {
                                 userFriendlyState = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "PENDING");
                              }
                              break;
                           case PAUSED :
                              if (indexedJob.isHasInProgressActivities()) {
                                 userFriendlyState = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "PAUSING");
                              } else {
                                 userFriendlyState = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "PAUSED");
                              }
                              break;
                           // Finished and stopped states map to fixed message keys; any state not
                           // listed shows the "unknown" text.
                           case COMPLETE_SUCCESS :
                              userFriendlyState = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "SUCCESS");
                              break;
                           case COMPLETE_FAILURE :
                              userFriendlyState = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "ERROR");
                              break;
                           case STOPPED :
                              userFriendlyState = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "CANCELLED");
                              break;
                           default :
                              userFriendlyState = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "unknown");
                              break;
                        }

                        // if there is an error message append it to the status string
                        if (completedJob != null) {
                           String errorMessage = (String) completedJob.getResultsMap().get("fileDownloadError.getMessage");
                           if (errorMessage != null && !errorMessage.equals("")) {
                              userFriendlyState = String.format("%s: %s", userFriendlyState, errorMessage);
                           }
                        }

                        return userFriendlyState;
                     }
                     case 3 :
                        // ETA
                        if (indexedJob != null) {
                           ProgressComponent progressComponent = indexedJob.getProgressComponent();

                           long eta = progressComponent.getEta();

                           // Long.MAX_VALUE is the value this code shows as unknown; any other ETA
                           // is read as milliseconds and cut to whole minutes by integer division,
                           // so 150000 shows "2 minutes" and 59999 shows "0 minutes".
                           if (eta == Long.MAX_VALUE) {
                              return DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "unknown");
                           } else {
                              return String.format("%d minutes", eta / 1000 / 60);
                           }
                        }
                        break;
                  }
                  break;

               case Qt.ItemDataRole.DecorationRole :
                  // Only the filename column gets an icon; other columns return null for the
                  // decoration role.
                  if (index.column() == 0) {
                     ContentType type = null;
                     if (indexedJob != null) {
                        type = indexedJob.getFileDownloadContent().getType();
                     } else if (completedJob != null) {
                        try {
                           // Completed jobs store the content type as a string of its persistent
                           // value; a missing key gives Integer.valueOf(null), which throws
                           // NumberFormatException just as non-numeric text does, so both leave
                           // type null and no icon is shown.
                           type = ContentType.lookupByPersistentValue(Integer.valueOf((String) completedJob.getResultsMap().get("fileDownloadContent.type")));
                        } catch (NumberFormatException e) {
                        }
                     }
                     return type == null
                               ? null
                               : ContentTypeIcons.getPixmap(type);
                  }
                  break;

               case Qt.ItemDataRole.ToolTipRole :

                  if (indexedJob != null) {
                     ProgressComponent progressComponent = indexedJob.getProgressComponent();

                     if (progressComponent == null) {
                        return null;
                     }

                     // Wrapping the text in a paragraph with white-space:pre makes the tooltip
                     // render as rich text that keeps the line breaks and spacing of
                     // toDisplayString().
                     StringBuilder sb = new StringBuilder();
                     sb.append("<p style='white-space:pre'>");
                     sb.append(progressComponent.toDisplayString());
                     sb.append("</p>");

                     return DisplayMessageService.getTranslatedString(DisplayMessageService.Bundle.GLOBAL, sb.toString());
                  } else {
                     return null;
                  }

               // Raw job objects are returned for callers that need the job itself rather than
               // display text.
               case ACTIVE_JOB :
                  return indexedJob;

               case COMPLETE_JOB :
                  return completedJob;

               case PROGRESS_COMPONENT :
                  if (indexedJob != null) {
                     ProgressComponent progressComponent = indexedJob.getProgressComponent();

                     return progressComponent;
                  } else {
                     return null;
                  }
            }
            break;
         }
         default :
            // We don't need to handle this right now
            break;
      }

      return null;
   }

   @Override
   public int rowCount(QModelIndex arg__1)
   {
      // Row count is active plus completed jobs; the parent argument is ignored because the table
      // is flat.
      return jobsList.size() + completedJobs.size();
   }

   /**
    * Keeps the animated range equal to column 1 of every active row: with 3 active jobs it spans
    * (0,1) to (2,1), and with none it is cleared. It must run after every change to jobsList's
    * size.
    */
   private void updateIndexAnimator()
   {
      if (jobsList.size() == 0) {
         indexAnimator.clear();
      } else {
         indexAnimator.clearAndAdd(createIndex(0, 1), createIndex(jobsList.size() - 1, 1));
      }
   }

   /**
    * Listens for changes to the active jobs so this model can inform its views of any addition or removal
    * of new jobs.
    *
    * @param event the active job service jobs list changed event.
    */
   @EventSubscriber(eventClass = ActiveJobServiceJobIndexerUpdatedEvent.class)
   public void onActiveJobServiceJobIndexerUpdatedEvent(ActiveJobServiceJobIndexerUpdatedEvent event)
   {
      // Only additions and removals of file-download jobs change the model; INDEX_UPDATED and
      // other job types are ignored here.
      if (event.getAction() != ActiveJobServiceJobIndexerUpdatedEvent.Action.INDEX_UPDATED
            && event.getJob() instanceof IndexedFileDownloadJob) {
         ThreadUtils.invokeLaterOnGuiThread(log, new Runnable()
         {
            @Override
            public void run()
            {
               IndexedFileDownloadJob indexedJob = ((IndexedFileDownloadJob) event.getJob());

               switch (event.getAction()) {
                  case REMOVED :
                     // remove job from model
                     int index = jobsList.indexOf(indexedJob);
                     if (index != -1) {
                        beginRemoveRows(null, index, index);
                        jobsList.remove(index);
                        endRemoveRows();
                     }
                     updateIndexAnimator();
                     break;
                  case ADDED :
                     // Added jobs are appended at the end; they move into priority order only when
                     // a JobPriorityChangedEvent is handled.
                     addJob(indexedJob);
                     break;
               }
            }
         });
      }
   }

   /**
    * Listens for changes to the completed jobs so this model can inform its views of any addition or removal
    * of completed jobs.
    *
    * @param event the active job service completed job event.
    */
   @EventSubscriber(eventClass = ActiveJobServiceCompletedJobEvent.class)
   public void onActiveJobServiceCompletedJobEvent(ActiveJobServiceCompletedJobEvent event)
   {
      // Unlike the active-job handler, this one takes every completed-job event without filtering
      // by job type.
      ThreadUtils.invokeLaterOnGuiThread(log, new Runnable()
      {
         @Override
         public void run()
         {
            CompletedJob job = event.getJob();

            switch (event.getAction()) {
               case REMOVED :
                  // remove job from model
                  int index = completedJobs.indexOf(job);
                  if (index != -1) {
                     // Completed rows sit after the active ones, so with 2 active jobs completed
                     // index 0 is removed as row 2.
                     beginRemoveRows(null, index + jobsList.size(), index + jobsList.size());
                     completedJobs.remove(index);
                     endRemoveRows();
                  }
                  break;
               case ADDED :
                  // The new job goes to index 0 of completedJobs, which is row jobsList.size(),
                  // directly below the last active row, so the inserted row and the list position
                  // agree.
                  beginInsertRows(null, jobsList.size(), jobsList.size());
                  completedJobs.add(0, job);
                  endInsertRows();
                  break;
            }
         }
      });
   }

   /**
    * Listens for prioritisation changes of jobs allowing us to reorder the list into priority order.
    *
    * @param event the job priority changed event.
    */
   @EventSubscriber(eventClass = JobPriorityChangedEvent.class)
   public void onJobPriorityChangedEvent(JobPriorityChangedEvent event)
   {
      ThreadUtils.invokeLaterOnGuiThread(log, new Runnable()
      {
         @Override
         public void run()
         {
            // targetIndex counts the file-download jobs seen so far in the service's order, so
            // each one is placed at its rank. For jobsList [A,B,C] and service order [C,A,B], C
            // moves from 2 to 0, giving [C,A,B], and A and B are then already in place. Rows the
            // service no longer lists are not removed here.
            int targetIndex = 0;
            for (IndexedJob indexedJob : WorkEngineController.getActiveJobService().getActiveIndexedJobs()) {
               if (indexedJob instanceof IndexedFileDownloadJob) {
                  int sourceIndex = jobsList.indexOf(indexedJob);

                  // check its not already in the list
                  if (sourceIndex == -1) {
                     // A job the model lacks is inserted at its rank, and the animator range grows
                     // to cover it.
                     beginInsertRows(null, targetIndex, targetIndex);
                     jobsList.add(targetIndex, (IndexedFileDownloadJob) indexedJob);
                     endInsertRows();
                     updateIndexAnimator();
                  } else if (targetIndex != sourceIndex) {
                     beginMoveRows(null, sourceIndex, sourceIndex, null, targetIndex);
                     jobsList.remove(sourceIndex);
                     jobsList.add(targetIndex, (IndexedFileDownloadJob) indexedJob);
                     endMoveRows();
                  }
                  targetIndex++;
               }
            }
         }
      });
   }

   private void addJob(IndexedFileDownloadJob job)
   {
      // Qt requires beginInsertRows before and endInsertRows after the list change; the new row is
      // jobsList.size(), taken before the add, so it becomes the last active row.
      beginInsertRows(null, jobsList.size(), jobsList.size());
      jobsList.add(job);
      endInsertRows();

      updateIndexAnimator();
   }

   /**
    * React to model events populating jobsList items with their progress component.
    *
    * @param event fired when a progressing components progress updated.
    */
   @EventSubscriber(eventClass = ProgressingComponentEvent.class)
   public void onProgressingComponentEvent(final ProgressingComponentEvent event)
   {
      // Only progress from file-download jobs already in the model is handled; the row is looked
      // up again inside the runnable because jobsList can change before it runs.
      if (event.getProgressComponent().getProgressable() instanceof IndexedFileDownloadJob) {
         final IndexedFileDownloadJob job = (IndexedFileDownloadJob) event.getProgressComponent().getProgressable();

         if (jobsList.contains(job)) {
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable()
            {
               @Override
               public void run()
               {
                  int row = jobsList.indexOf(job);
                  QModelIndex firstIndex = index(row, FileDownloadTableModel.COLUMN_PROGRESS);
                  QModelIndex secondIndex = index(row, FileDownloadTableModel.COLUMN_ETA);

                  // The changed range runs from the progress column to the ETA column, so the
                  // status text between them is refreshed along with progress and ETA.
                  dataChanged.emit(firstIndex, secondIndex);
               }
            });
         } else {
            log.info("Job doesn't exist here...");
         }
      }
   }

   @Override
   public Object headerData(int section, Qt.Orientation orientation, int role)
   {
      try {
         // Only horizontal display-role headers come from columnHeaders; everything else is
         // delegated, and runtime exceptions are logged and then rethrown.
         if (orientation == Qt.Orientation.Horizontal && role == Qt.ItemDataRole.DisplayRole) {
            return columnHeaders[section];
         }
         return super.headerData(section, orientation, role);
      } catch (RuntimeException e) {
         log.error("Exception pending in native code", e);
         throw e;
      }
   }

   /**
    * Uses the same row split as data() and returns either job type as Object, so callers tell them
    * apart with instanceof.
    */
   private Object getJobForRow(int row)
   {
      if (row < jobsList.size()) {
         return jobsList.get(row);
      } else {
         return completedJobs.get(row - jobsList.size());
      }
   }

   /**
    * Builds a context menu set up for the selected rows. If there are any completed jobs,
    * an action to remove all of them is added as well.
    *
    * @param contextMenu the root context menu.
    * @param selection list of selected row indexes.
    */
   public void buildContextMenu(QMenu contextMenu, List<QModelIndex> selection)
   {
      // A single selected active job gets pause, cancel and the three priority actions, plus
      // show-in-file-browser when it has a path; a completed job gets show-in-file-browser and
      // remove.
      if (selection.size() == 1) {
         Object job = getJobForRow(selection.get(0).row());

         if (job instanceof IndexedFileDownloadJob) {
            IndexedFileDownloadJob indexedJob = (IndexedFileDownloadJob) job;

            contextMenu.addAction(new PauseDownloadsAction(contextMenu, indexedJob));
            contextMenu.addAction(new CancelDownloadsAction(contextMenu, indexedJob));

            contextMenu.addSeparator();

            contextMenu.addAction(new ChangePriorityOfDownloadsAction(contextMenu, ChangePriorityOfDownloadsAction.PriorityAction.PROMOTE, indexedJob));
            contextMenu.addAction(new ChangePriorityOfDownloadsAction(contextMenu, ChangePriorityOfDownloadsAction.PriorityAction.DEMOTE, indexedJob));
            contextMenu.addAction(new ChangePriorityOfDownloadsAction(contextMenu, ChangePriorityOfDownloadsAction.PriorityAction.TOP, indexedJob));

            String downloadLocation = indexedJob.getShowInFileBrowserPath();
            if (downloadLocation != null) {
               contextMenu.addSeparator();
               contextMenu.addAction(new ShowInFileBrowserAction(contextMenu, downloadLocation));
            }

         } else { // its CompletedJob
            // Completed jobs keep their file-browser path in the results map under
            // "showInFileBrowserPath".
            String downloadLocation = (String) ((CompletedJob) job).getResultsMap().get("showInFileBrowserPath");
            if (downloadLocation != null) {
               contextMenu.addSeparator();
               contextMenu.addAction(new ShowInFileBrowserAction(contextMenu, downloadLocation));
            }
            contextMenu.addAction(new RemoveCompletedJobAction(contextMenu, (CompletedJob) job));
         }
      } else if (selection.size() > 1) {
         // For several rows, active jobs are split by isPaused so paused and unpaused jobs each
         // get their own PauseDownloadsAction, while cancel and the priority actions cover every
         // selected active job.
         List<IndexedFileDownloadJob> selectedActiveJobs = new LinkedList<IndexedFileDownloadJob>();
         List<IndexedFileDownloadJob> selectedPausedJobs = new LinkedList<IndexedFileDownloadJob>();
         List<IndexedFileDownloadJob> selectedNotPausedJobs = new LinkedList<IndexedFileDownloadJob>();
         List<CompletedJob> selectedCompletedJobs = new LinkedList<CompletedJob>();

         for (QModelIndex row : selection) {
            Object job = getJobForRow(row.row());

            if (job instanceof IndexedFileDownloadJob) {
               IndexedFileDownloadJob activeJob = (IndexedFileDownloadJob) job;
               selectedActiveJobs.add(activeJob);
               if (activeJob.isPaused()) {
                  selectedPausedJobs.add(activeJob);
               } else {
                  selectedNotPausedJobs.add(activeJob);
               }
            } else { // its completed job
               selectedCompletedJobs.add((CompletedJob) job);
            }
         }
         if (!selectedPausedJobs.isEmpty() || !selectedNotPausedJobs.isEmpty()) {
            if (!selectedPausedJobs.isEmpty()) {
               contextMenu.addAction(new PauseDownloadsAction(contextMenu, selectedPausedJobs));
            }
            if (!selectedNotPausedJobs.isEmpty()) {
               contextMenu.addAction(new PauseDownloadsAction(contextMenu, selectedNotPausedJobs));
            }
            contextMenu.addAction(new CancelDownloadsAction(contextMenu, selectedActiveJobs));

            contextMenu.addSeparator();

            contextMenu.addAction(new ChangePriorityOfDownloadsAction(contextMenu, ChangePriorityOfDownloadsAction.PriorityAction.PROMOTE, selectedActiveJobs));
            contextMenu.addAction(new ChangePriorityOfDownloadsAction(contextMenu, ChangePriorityOfDownloadsAction.PriorityAction.DEMOTE, selectedActiveJobs));
            contextMenu.addAction(new ChangePriorityOfDownloadsAction(contextMenu, ChangePriorityOfDownloadsAction.PriorityAction.TOP, selectedActiveJobs));
         }
         if (!selectedCompletedJobs.isEmpty()) {
            // The separator is added only when the menu already has children, so the remove action
            // never opens the menu with a separator.
            if (!contextMenu.children().isEmpty()) {
               contextMenu.addSeparator();
            }
            contextMenu.addAction(new RemoveCompletedJobAction(contextMenu, selectedCompletedJobs));
         }
      }

      // Whatever the selection, even an empty one, the menu ends with an action built over the
      // live completedJobs list with true whenever any completed jobs exist.
      if (!completedJobs.isEmpty()) {
         if (!contextMenu.children().isEmpty()) {
            contextMenu.addSeparator();
         }
         contextMenu.addAction(new RemoveCompletedJobAction(contextMenu, completedJobs, true));
      }
   }

   public List<IndexedFileDownloadJob> getJobsList()
   {
      // A read-only copy taken under the list's lock, so callers off the GUI thread can iterate it.
      return Collections.unmodifiableList(new ArrayList<IndexedFileDownloadJob>(jobsList));
   }

   public List<CompletedJob> getCompletedJobs()
   {
      // Read-only view over the live list; later model changes show through it.
      return Collections.unmodifiableList(completedJobs);
   }
}
