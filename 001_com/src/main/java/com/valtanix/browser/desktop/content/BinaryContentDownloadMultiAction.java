/*
 * Action covering several selected binaries: the id collection goes to the aggregate base, and
 * createAction turns a single id into its own BinaryContentDownloadAction that shares this task
 * monitor.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.browser.desktop.uiaction.base.AggregateAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.desktop.widget.base.TaskAware;

import java.util.Collection;

public class BinaryContentDownloadMultiAction extends  AggregateAction<Long> {

  private TaskAware taskMonitor; 

  public BinaryContentDownloadMultiAction(TaskAware taskMonitor, Collection<Long> ids) {
    super(ids);
    this.taskMonitor = taskMonitor;

    setLabel(DisplayMessageService.getString(Bundle.CONTENT, "downloadBinaries"));
    setDescription(DisplayMessageService.getString(Bundle.CONTENT, "downloadSelectedBinaries"));
    setIconImage(getClass().getResource("/icons/icon_download_16x16.png"));
  }

  @Override
  public Action createAction(Long state) {
    // Uses the constructor without an index or model, so these jobs are tied to no row and go to
    // the work engine's shared job service.
    return new BinaryContentDownloadAction(taskMonitor, state);
  }
  
  
  
}
