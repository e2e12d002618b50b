/*
 * Form for a username and password, paired with a TestConnectionWidget that receives every edit of
 * either field. Any edit disables the accept widget supplied by the caller. When the test widget
 * signals a validated connection, the panel copies its credentials and license result for
 * getCredentials and getLicenseResult. save writes the trimmed field text as the server service's
 * default credentials, and disable and enable let other code lock and unlock the two fields.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.alert.AlertManager;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.startup.LicenseVerifyResult;
import com.valtanix.nntp.model.UserCredentials;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CredentialsPanelWidget extends QFrame 
						implements SignalManager, DisablingListener {
	private static final Logger log = Logger.getLogger(CredentialsPanelWidget.class);
	
	private final QFrame entryFormFrame;
	private final QLabel descriptionLabel;
	private final QLabel usernameLabel;
	private final QLineEdit usernameLine;
	private final QLabel passwordLabel;
	private final QLineEdit passwordLine;
	private final TestConnectionWidget testConnectionWidget;
	private final QWidget acceptWidget;
	
	/**
	 * Used only by buildUI to prefill the fields; null leaves them empty.
	 */
	private UserCredentials initialCredentials;
	/**
	 * Both stay null until the test widget emits connectionValidated.
	 */
	private UserCredentials credentials;
	private LicenseVerifyResult licenseResult;
	
	public CredentialsPanelWidget(QWidget acceptWidget, AlertManager manager, 
									UserCredentials initialCredentials) {
		setObjectName("credentialsPanelWidget");
		this.acceptWidget = acceptWidget;
		this.initialCredentials = initialCredentials;
		
		descriptionLabel = new QLabel();
		descriptionLabel.setObjectName("descriptionLabel");
		entryFormFrame = new QFrame();
		entryFormFrame.setObjectName("entryFormFrame");
		usernameLabel = new QLabel();
		usernameLabel.setObjectName("usernameLabel");
		usernameLine = new QLineEdit();
		usernameLine.setObjectName("usernameLine");
		passwordLabel = new QLabel();
		passwordLabel.setObjectName("passwordLabel");
		passwordLine = new QLineEdit();
		passwordLine.setObjectName("passwordLine");
		testConnectionWidget = new TestConnectionWidget(this, acceptWidget, manager, this);
		
		// Signals are wired before buildUI, so the prefill done there already flows into the test
		// widget.
		connectSignals();
	}
	
	public void connectSignals() {
		usernameLine.textChanged.connect(this, "usernameLineTextChanged()");
		passwordLine.textChanged.connect(this, "passwordLineTextChanged()");
		testConnectionWidget.connectionValidated.connect(this, "testConnectionValidated()");
	}
	
	public void disconnectSignals() {
		usernameLine.textChanged.disconnect(this, "usernameLineTextChanged()");
		passwordLine.textChanged.disconnect(this, "passwordLineTextChanged()");
		testConnectionWidget.connectionValidated.disconnect(this, "testConnectionValidated()");
	}
	
	/**
	 * Disconnects the slots that were connected by name before the base class tears the widget
	 * down.
	 */
	protected void disposed() {
		disconnectSignals();
		super.disposed();
	}
	
	private void testConnectionValidated() {
		credentials = testConnectionWidget.getCredentials();
		licenseResult = testConnectionWidget.getLicenseResult();
	}
	
	public CredentialsPanelWidget buildUI() {
		QVBoxLayout layout = new QVBoxLayout();
		descriptionLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "credentialsDialogText"));
		layout.addWidget(descriptionLabel);
		QFormLayout formLayout = new QFormLayout();
		usernameLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "username"));
		formLayout.addRow(usernameLabel, usernameLine);
		passwordLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "password"));
		passwordLine.setEchoMode(QLineEdit.EchoMode.Password);
		formLayout.addRow(passwordLabel, passwordLine);
		formLayout.addRow(testConnectionWidget);
		entryFormFrame.setLayout(formLayout);
		layout.addWidget(entryFormFrame);
		setLayout(layout);
		
		// initialize from supplied credentials
		if (initialCredentials != null) {
			usernameLine.setText(initialCredentials.getUsername());
			passwordLine.setText(initialCredentials.getPassword());
		}
		return this;		
	}
	
	/**
	 * Focuses the password with its text selected when one is present, so typing replaces it;
	 * otherwise focus starts at the username.
	 */
	public void setFieldFocus() {
		if (!passwordLine.text().isEmpty()) {
			passwordLine.selectAll();
			passwordLine.setFocus();
		} else {
			usernameLine.setFocus();
		}
	}
	
	private void usernameLineTextChanged() {
		testConnectionWidget.setUsername(usernameLine.text());
		// Any edit cancels an earlier acceptance; this panel never re-enables the accept widget
		// itself.
		acceptWidget.setDisabled(true);
	}
	
	private void passwordLineTextChanged() {
		testConnectionWidget.setPassword(passwordLine.text());
		acceptWidget.setDisabled(true);
	}

	/**
	 * Uses the field text, not the validated credentials; trimToEmpty strips surrounding
	 * whitespace and turns null into an empty string, so " user1 " is saved as "user1".
	 */
	public void save() {
		String username = StringUtils.trimToEmpty(usernameLine.text());
		String password = StringUtils.trimToEmpty(passwordLine.text());
		CoreServicesProviderImpl.get().getServerService().updateDefaultCredentials(username, password);
	}
	
	/**
	 * DisablingListener hooks; they touch only the two text fields, not the test widget or the
	 * accept widget.
	 */
	public void disable() {
		usernameLine.setDisabled(true);
		passwordLine.setDisabled(true);
	}
	
	public void enable() {
		usernameLine.setEnabled(true);
		passwordLine.setEnabled(true);
	}

	public UserCredentials getCredentials() {
		return credentials;
	}

	public LicenseVerifyResult getLicenseResult() {
		return licenseResult;
	}
}
