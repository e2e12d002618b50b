/*
 * Creates one download action for each selected model index. The aggregate base class holds the
 * collection of indexes, and createAction turns each index into a BinaryContentDownloadAction that
 * shares this action's job service and content model. The constructor also sets the localized
 * label, the description and the download icon.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.browser.desktop.uiaction.base.AggregateAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.ActiveJobService;
import com.trolltech.qt.core.QModelIndex;

import java.net.URL;
import java.util.Collection;

public class IndexedBinaryContentDownloadMultiAction extends
		AggregateAction<QModelIndex> {
	private ActiveJobService jobService;
	private ContentDisplayModel contentModel;

	public IndexedBinaryContentDownloadMultiAction(
			ActiveJobService jobService, Collection<QModelIndex> objects,
			ContentDisplayModel contentModel) {
		super(objects);
		this.jobService = jobService;
		this.contentModel = contentModel;

		setLabel(DisplayMessageService.getString(
				DisplayMessageService.Bundle.CONTENT,
				"downloadBinaries"));
		setDescription(DisplayMessageService.getString(
				DisplayMessageService.Bundle.CONTENT,
				"downloadSelectedBinaries"));

		URL iconPath = getClass().getResource(
				"/icons/icon_download_16x16.png");
		setIconImage(iconPath);
	}

	@Override
	public Action createAction(QModelIndex source) {
		// Parse out the ticket (role 36) and create an individual download action for the index
		String ticket = (String) source
				.data(36);

		// The value stays -1 when the role-36 string is null or not a valid long, so that index
		// still gets an action instead of an exception leaving createAction.
		long ticketNumber = -1;
		try {
			ticketNumber = Long.parseLong(ticket);
		} catch (NumberFormatException e) {
			// Keep the invalid ticket number -1
		}

		return new BinaryContentDownloadAction(jobService,
				ticketNumber, source, contentModel);
	}
}
