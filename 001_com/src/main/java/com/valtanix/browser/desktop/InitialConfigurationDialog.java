/*
 * Collects the user's account credentials in a dialog made of a credentials panel and a row
 * holding a sign-up link, a Done button and a Quit button. The constructor creates the buttons and
 * the label, then hands the still-disabled Done button to the CredentialsPanelWidget. It then
 * connects signals and lays everything out. Done saves through the panel before closing with an
 * accepted result, Quit rejects, and the link opens its target through the desktop services.
 * Signals are disconnected when the dialog is disposed.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.alert.AlertManager;
import com.valtanix.browser.desktop.configuration.CredentialsPanelWidget;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService.StyleSheetBundle;
import com.valtanix.common.util.AppProperties;
import com.valtanix.nntp.model.UserCredentials;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Dialog to enter the user's Usenet credentials.
 */
public class InitialConfigurationDialog extends QDialog implements SignalManager {

	private static final Logger log = Logger.getLogger(InitialConfigurationDialog.class);

	/**
	 * Loaded once when the class is initialized and shared by every instance.
	 */
	private static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetBundle.CONFIGURATION);

	private final CredentialsPanelWidget credentialsPanelWidget;
	
	// buttons
	private final QFrame buttonFrame;
	private final QPushButton acceptButton;
	private final QPushButton rejectButton;
	
	// labels
	private final QLabel getAccountLabel;

	public InitialConfigurationDialog(final AlertManager alertManager, final UserCredentials userCredentials) {
		buttonFrame = new QFrame();
		// Object names let the configuration stylesheet address these widgets by id.
		buttonFrame.setObjectName("buttonFrame");
		
		acceptButton = new QPushButton();
		acceptButton.setObjectName("acceptButton");
		// The button starts disabled and is handed to the credentials panel below in that state.
		acceptButton.setDisabled(true);
		
		rejectButton = new QPushButton();
		rejectButton.setObjectName("rejectButton");
		
		getAccountLabel = new QLabel();
		getAccountLabel.setObjectName("getAccountLabel");
		// The label holds an HTML anchor whose href is the sign-up address message and whose text
		// is the link label message; clicking it emits linkActivated with that href.
		getAccountLabel.setText(String.format("<a href=\"%s\">%s</a>", DisplayMessageService.getString(Bundle.CONFIGURATION, "getAccountWebAddress"), DisplayMessageService.getString(Bundle.CONFIGURATION, "getAnAccountLabel")));
		
		credentialsPanelWidget = new CredentialsPanelWidget(acceptButton, alertManager, userCredentials);
		
		// Both steps need only the widgets created above, so signals can be connected before the
		// layout exists.
		connectSignals();
		buildUI();
	}

	/**
	 * Disconnects the signals before disposal.
	 */
	@Override
	protected void disposed() {
		disconnectSignals();
		super.disposed();
	}

	/**
	 * Build the user interface.
	 * @return QDialog with the user interface built
	 */
	public InitialConfigurationDialog buildUI() {
		setObjectName("initialConfigurationDialog");
		setStyleSheet(STYLESHEET);
		setWindowIcon(new QIcon("classpath:icons/icon_tools_wrenchhandleblue_16x16.png"));
		String appName = "Mimo";
		// If the application properties cannot be read, the built-in default name stays in the
		// title.
		try {
			final AppProperties appProps = AppProperties.getInstance();
			appName = appProps.getProperty("application.name");
		} catch (IOException e) {
			// keep the default name
		}
		setWindowTitle(appName + " - " + DisplayMessageService.getString(Bundle.CONFIGURATION, "credentialsDialogTitle"));

		final QVBoxLayout verticalLayout = new QVBoxLayout();
		verticalLayout.setContentsMargins(0, 0, 0, 0);
		
		// The panel builds its own widget, which goes first, above the button row.
		verticalLayout.addWidget(credentialsPanelWidget.buildUI());
		
		final QHBoxLayout buttonLayout = new QHBoxLayout();
		buttonLayout.addWidget(getAccountLabel);
		acceptButton.setDefault(false);
		// The stretch pushes Done and Quit to the right edge and keeps the link on the left.
		buttonLayout.addStretch();
		acceptButton.setText(DisplayMessageService.getString(Bundle.CONFIGURATION, "done"));
		buttonLayout.addWidget(acceptButton);
		rejectButton.setText(DisplayMessageService.getString(Bundle.CONFIGURATION, "quit"));
		rejectButton.setDefault(false);
		buttonLayout.addWidget(rejectButton);
		buttonFrame.setLayout(buttonLayout);

		verticalLayout.addWidget(buttonFrame);
		setLayout(verticalLayout);
		
		// Focus is set only after the panel has been built and placed in the layout.
		credentialsPanelWidget.setFieldFocus();

		return this;
	}

	@Override
	public void connectSignals() {
		this.acceptButton.clicked.connect(this, "accept()");
		this.rejectButton.clicked.connect(this, "reject()");
		this.getAccountLabel.linkActivated.connect(this, "visitUrl(String)");
	}
	
	@Override
	public void disconnectSignals() {
		this.acceptButton.clicked.disconnect(this, "accept()");
		this.rejectButton.clicked.disconnect(this, "reject()");
		this.getAccountLabel.linkActivated.disconnect(this, "visitUrl(String)");
	}
	
	private void visitUrl(final String url) {
		QDesktopServices.openUrl(new QUrl(url));
	}
	
	/**
	 * Saves the entered credentials and closes the dialog.
	 */
	@Override
	public void accept() {
		// Also the Done button's slot. The title switches to a saving message and the panel is
		// disabled before save() runs, so input cannot change during the save; super.accept() then
		// closes with the Accepted result.
		setWindowTitle(DisplayMessageService.getString(Bundle.CONFIGURATION, "saving"));
		credentialsPanelWidget.disable();
		credentialsPanelWidget.save();
		super.accept();
	}
	
	/**
	 * Get the userCredentials as entered by the user.
	 * @return entered user credentials.
	 */
	public UserCredentials getCredentials() {
		return this.credentialsPanelWidget.getCredentials();
	}
	
}
