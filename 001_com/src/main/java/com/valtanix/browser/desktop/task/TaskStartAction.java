/*
 * Action labelled from the content message bundle that asks a given task to start when run.
 */
package com.valtanix.browser.desktop.task;

import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.task.Task;

public class TaskStartAction extends BaseAction
{
	private final Task task;
	
	public TaskStartAction(Task task)
	{
		this.task = task;
		
		setLabel(
			DisplayMessageService.getString(
				DisplayMessageService.Bundle.CONTENT, "resumeTask"
			)
		);
		
		setIconImage(
			getClass().getResource(
				"/icons/icon_download_16x16.png"
			)
		);
	}

	@Override
	public void execute()
	{
		// A null task passed to the constructor fails only here.
		task.requestStart();
	}
}
