package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.content.ContentService;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.common.OverviewRange;
import com.valtanix.workengine.job.ActiveJob;
import com.trolltech.qt.gui.QMessageBox;

public class GetMoreAction extends BaseAction {

	/**
	 * Warn the user when they want to get more than 100 thousand articles to stash into the database.
	 */
	private static final int SANE_FETCH_SIZE = 100000;

	private final GetMoreBarWidget widget;
	private final GetMoreBarModel model;

	@SuppressWarnings("unused")
	private final ContentService contentService;
	
	private ActiveJob activeJob;
	
	public GetMoreAction(GetMoreBarWidget widget, GetMoreBarModel model,ContentService contentService,ActiveJob activeJob) {
		this.widget = widget;
		this.model = model;
		this.contentService=contentService;
		this.activeJob=activeJob;
	}
	
	@Override
	public void execute() {
		// Every call to execute throws an Error, so this action must never be triggered through
		// the normal action path.
		throw new Error("This should never run!");
	}
	
	/**
	 * 
	 * @param range
	 * @return true if fetch can proceed
	 */
	@SuppressWarnings("unused")
	private boolean ensureUserWantsToRetrieve(OverviewRange range) {
		// Spans of SANE_FETCH_SIZE or fewer articles return true without asking. Larger spans
		// return true only if the user picks Yes.
		boolean proceed=true;
		
		//How much did the user ask us to fetch?
		if (range.getHighBound() - range.getLowBound() > SANE_FETCH_SIZE) {
			//The user is asking for a lot. Make sure that they want to do this.
			proceed=false;
			// The box offers only Yes and No, with No as the default. Dismissing it any other way
			// counts as not Yes.
			QMessageBox.StandardButtons buttons = new QMessageBox.StandardButtons();
			buttons.set(QMessageBox.StandardButton.No);
			buttons.set(QMessageBox.StandardButton.Yes);

			if (QMessageBox.warning(null, 
					DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "proceedWithLargeSelection"),
					DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "proceedWithLargeSelectionText"), 
					buttons, QMessageBox.StandardButton.No) 
					== QMessageBox.StandardButton.Yes) {
				proceed=true;
			}
		}
		return proceed;
	}
}
