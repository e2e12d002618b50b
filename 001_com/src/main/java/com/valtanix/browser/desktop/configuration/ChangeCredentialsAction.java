/*
 * Action that asks the user to confirm in a Yes/No dialog, then resets the primary server's
 * credentials and quits the application. After confirmation the work runs on a background thread.
 * It keeps the current username, builds new credentials with null and false for the other two
 * arguments, saves the server, and then quits. If the primary server has no credentials, nothing
 * is saved and the application keeps running.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.server.Server;
import com.valtanix.nntp.model.UserCredentials;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

public class ChangeCredentialsAction extends QAction {
	private static final Logger log = Logger
			.getLogger(ChangeCredentialsAction.class);
	private final QWidget parent;

	public ChangeCredentialsAction(QWidget parent) {
		super(parent);
		this.parent = parent;
		setText(DisplayMessageService.getString(
				DisplayMessageService.Bundle.CONFIGURATION,
				"changeCredentials"));
		triggered.connect(this, "changeCredentials(Boolean)");
	}

	private void changeCredentials(Boolean checked) {
		// The dialog is given a null parent, so it is not attached to the owning widget; No is the
		// default button.
		QMessageBox.StandardButton button = QMessageBox
				.information(
						null,
						DisplayMessageService
								.getString(
										DisplayMessageService.Bundle.CONFIGURATION,
										"changeCredentialsMessageTitle"),
						DisplayMessageService
								.getString(
										DisplayMessageService.Bundle.CONFIGURATION,
										"changeCredentialsMessageText"),
						new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes,
								QMessageBox.StandardButton.No), QMessageBox.StandardButton.No);

		// Any answer other than Yes leaves the credentials unchanged.
		switch (button) {
		case Yes:
			ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {

				@Override
				public void run() {
					Server authServer = CoreServicesProviderImpl.get()
							.getServerService().getPrimary();
					UserCredentials authCredentials = authServer
							.getUserCredentials();
					if (authCredentials != null) {
						authServer.setCredentials(new UserCredentials(
								authCredentials.getUsername(), null, false));
						CoreServicesProviderImpl.get().getServerService()
								.saveServer(authServer);
						// Quits only after saveServer returns, so the changed credentials are
						// stored before the application exits.
						QCoreApplication.quit();
					}
				}

			});
			break;
		default:
		}

	}
}
