/*
 * Action that requests a file download job for one binary content id. The first constructor uses
 * the work engine's shared job service. The second constructor takes a job service together with a
 * model index and a ContentDisplayModel, so that execute can register the job against that row.
 * Both constructors set the same label, description and icon.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.desktop.widget.base.TaskAware;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.trolltech.qt.core.QModelIndex;

import org.apache.log4j.Logger;

public class BinaryContentDownloadAction extends BaseAction {

  private static final Logger log = Logger
      .getLogger(BinaryContentDownloadAction.class);

  private TaskAware taskMonitor;
  private Long binaryContentId;

  private ActiveJobService jobService;
  private QModelIndex index;
  private ContentDisplayModel contentModel;

  /**
   * Sets taskMonitor and the id; the job goes to the work engine's job service. With no index and
   * content model, execute ties the job to no row.
   */
  public BinaryContentDownloadAction(TaskAware taskMonitor,
      Long binaryContentId) {
    this.taskMonitor = taskMonitor;
    this.binaryContentId = binaryContentId;
    this.jobService = WorkEngineController.getActiveJobService();

    setLabel(DisplayMessageService.getString(Bundle.CONTENT,
        "downloadBinary"));
    setDescription(DisplayMessageService.getString(Bundle.CONTENT,
        "downloadSelectedBinary"));
    setIconImage(getClass().getResource("/icons/icon_download_16x16.png"));
  }

  /**
   * Passing a null contentModel makes execute skip registering the job against a row.
   */
  public BinaryContentDownloadAction(ActiveJobService jobService,
                                     long contentId, 
                                     QModelIndex index,
                                     ContentDisplayModel contentModel) {

    this.jobService = jobService;
    // The primitive long is boxed here, so this path never stores a null id.
    this.binaryContentId = contentId;
    this.index = index;
    this.contentModel = contentModel;

    setLabel(DisplayMessageService.getString(Bundle.CONTENT,
        "downloadBinary"));
    setDescription(DisplayMessageService.getString(Bundle.CONTENT,
        "downloadSelectedBinary"));
    setIconImage(getClass().getResource("/icons/icon_download_16x16.png"));
  }

  /**
   * The job is tied to its row in contentModel, when there is one, before it is handed to
   * jobService for running.
   */
  @Override
  public void execute() {
    
    // A new job is built on every call, so executing twice requests two downloads of the same id.
    ActiveJob job = jobService.buildJob(JobType.INDEXED_DOWNLOAD_FILE, new FileDownloadJobParameters(
        binaryContentId));    
    
    if (contentModel != null) {
      contentModel.addJobToIndex(job, index);
    }
    jobService.requestJob(job);
  }
}
