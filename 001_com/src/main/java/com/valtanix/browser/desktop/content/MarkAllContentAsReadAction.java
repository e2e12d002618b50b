/*
 * Lets the user mark every message of one newsgroup as read after a Yes/No confirmation. The
 * constructor wires the action's triggered signal to the private handler and sets the menu text.
 * After a Yes, the handler hands the work to a background thread. That thread first updates the
 * node DAO and then publishes a mark-newsgroup-read event.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMessageBox;

import org.apache.log4j.Logger;

/**
 * When invoked, this action marks all content for a newsgroup as read.
 */
public class MarkAllContentAsReadAction extends QAction {

	private static final Logger log = Logger.getLogger(MarkAllContentAsReadAction.class);

	private final String newsgroupName;

	public MarkAllContentAsReadAction(QObject object, String newsgroupName) {
		super(object);
		this.newsgroupName = newsgroupName;
		// The slot is found from this signature string at run time, so renaming
		// markAllContentAsRead or changing its Boolean parameter breaks the link without a compile
		// error; that is why the handler is marked unused.
		triggered.connect(this, "markAllContentAsRead(Boolean)");
		setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "markAllContentAsRead"));
	}

	@SuppressWarnings("unused")
	private void markAllContentAsRead(Boolean checked) {
		
		QMessageBox.StandardButtons yesNo = new QMessageBox.StandardButtons(
				QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);
		// The dialog's default button is No, so pressing Enter leaves the group unchanged; only an
		// explicit Yes goes on.
		if (QMessageBox.question(parentWidget(), DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "markAllContentAsReadDialogTitle"), 
				DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "markAllContentAsReadDialogText", newsgroupName),
				yesNo, QMessageBox.StandardButton.No) == QMessageBox.StandardButton.Yes) {
			
			
			// The DAO call runs off the GUI thread, and the event is built and published only
			// after markGroupRead returns, so listeners react to a group already stored as read.
			ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
				@Override
				public void run() {
					// mark group as read
					CoreServicesProviderImpl.get().getNodeDao().markGroupRead(newsgroupName);
					
					// generate markNewsgroupReadEvent;
					EventMaster.get().publish(EventFactory.buildMarkNewsgroupReadEvent(newsgroupName));
				}
			});	
			
		}	
	}
}
