/*
 * UI action whose execute asks the populate task to stop and then tells the get-more bar widget,
 * in that order. The constructor rejects a null task, takes its label from the newsgroup message
 * bundle and loads the stop icon from the classpath.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.task.Task;

/**
 * Requests that the populate task stop and tells the get more bar about it.
 */
public class GetMoreStopAction extends BaseAction{

	private final Task populateTask;
	
	private final GetMoreBarWidget getMoreBarWidget;
	
	public GetMoreStopAction(Task populateTask,GetMoreBarWidget getMoreBarWidget) {
		if(populateTask == null){
			throw new NullPointerException("The supplied populateTask can not be null");
		}
		this.populateTask = populateTask;
		this.getMoreBarWidget = getMoreBarWidget;
		
		setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "stopRetrievingContent"));
		setIconImage(this.getClass().getResource("/icons/icon_stop_stopsign_16x16.png"));
	}

	@Override
	public void execute() {
		populateTask.requestStop();
		getMoreBarWidget.indicateStoppedTask();
	}

}
