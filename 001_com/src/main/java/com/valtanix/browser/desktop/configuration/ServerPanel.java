/*
 * Edits the primary server's SSL port (443 or 563), its connection limit (1 to 50) and its
 * bandwidth throttle, and saves them. The constructor creates the widgets, buildUI fills them from
 * the stored server, and connectSignals then wires changes to the section's markDirty and to local
 * handlers. disconnectSignals reverses exactly those connections when the panel is disposed. save
 * takes a snapshot of the widget values on the GUI thread and applies it on a background thread,
 * where it updates the server object, the shared RateLimiter and storage. A notice is shown back
 * on the GUI thread when the port changes.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.server.Server;
import com.valtanix.common.io.RateLimiter;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSpinBox;

import org.apache.log4j.Logger;

public class ServerPanel extends ConfigurationDisplayComponent implements SignalManager {
	private final static Logger log = Logger.getLogger(ServerPanel.class);
	/**
	 * Used as the column span of the throttle row and the credentials row.
	 */
	private static final int TABLE_COL_COUNT = 2;

	/**
	 * The section is marked dirty by every edit in this panel, and its save calls this panel's
	 * save.
	 */
	private final ServersSection section;

	private final QLabel portLabel;
	private final QFrame portFrame;
	private final QButtonGroup portButtonGroup;
	private final QRadioButton port443RadioButton;
	private final QRadioButton port563RadioButton;
	private final QLabel maximumConnectionsLabel;
	private final QLabel maximumConnectionsLimitLabel;
	private final QSpinBox maximumConnectionsSelector;
	private final QLabel maximumConnectionsWarningLabel;
	private final QFrame changeCredentialsFrame;
	private final QPushButton changeCredentialsButton;
	private final QAction changeCredentialsAction;
	private final QFrame throttleFrame;
	private final QLabel throttleLabel;
	private final QCheckBox throttleEnabledCheckBox;
	private final QSpinBox throttleValueSpinBox;
	private final QLabel throttleUnitsLabel;

	public ServerPanel(ServersSection section) {
		this.section = section;

		this.portLabel = new QLabel();
		this.portFrame = new QFrame();
		// The group makes the two port buttons exclusive and provides a single buttonClicked
		// signal for both.
		this.portButtonGroup = new QButtonGroup();
		this.port443RadioButton = new QRadioButton();
		this.port443RadioButton.setObjectName("port443RadioButton");
		this.port563RadioButton = new QRadioButton();
		this.port563RadioButton.setObjectName("port563RadioButton");
		this.maximumConnectionsLabel = new QLabel();
		this.maximumConnectionsLimitLabel = new QLabel();
		this.maximumConnectionsLimitLabel.setObjectName("maximumConnectionsLimitLabel");
		this.maximumConnectionsSelector = new QSpinBox();
		this.maximumConnectionsWarningLabel = new QLabel();
		this.maximumConnectionsWarningLabel.setObjectName("maximumConnectionsWarningLabel");
		this.changeCredentialsFrame = new QFrame();
		this.changeCredentialsFrame.setObjectName("changeCredentialsFrame");
		this.changeCredentialsButton = new QPushButton();
		this.changeCredentialsButton.setObjectName("changeCredentialsButton");
		// The action receives this panel; the button's clicked signal is forwarded to the action's
		// triggered signal in connectSignals.
		this.changeCredentialsAction = new ChangeCredentialsAction(this);
		this.throttleFrame = new QFrame();
		this.throttleLabel = new QLabel();
		this.throttleLabel.setObjectName("throttleLabel");
		this.throttleEnabledCheckBox = new QCheckBox();
		this.throttleValueSpinBox = new QSpinBox();
		this.throttleValueSpinBox.setObjectName("throttleValueLineEdit");
		this.throttleUnitsLabel = new QLabel();
		this.throttleUnitsLabel.setObjectName("throttleUnitsLabel");

		// buildUI runs before connectSignals, so the initial setValue and setChecked calls do not
		// yet reach markDirty, and the section starts out clean.
		buildUI();
		connectSignals();
	}

	public void buildUI() {
		// getPrimary must return a server here, because its value is used below without a null
		// check.
		Server primaryServer = CoreServicesProviderImpl.get().getServerService().getPrimary();

		this.portLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "port"));

		this.port443RadioButton.setText("443");
		// A stored port other than 443 or 563 leaves both buttons unchecked.
		this.port443RadioButton.setChecked(primaryServer.getSslPort() == 443);
		this.port563RadioButton.setText("563");
		this.port563RadioButton.setChecked(primaryServer.getSslPort() == 563);

		this.portButtonGroup.addButton(this.port443RadioButton);
		this.portButtonGroup.addButton(this.port563RadioButton);

		QHBoxLayout portLayout = new QHBoxLayout();
		portLayout.addWidget(this.port443RadioButton);
		portLayout.addWidget(this.port563RadioButton);
		portLayout.addStretch();

		this.portFrame.setLayout(portLayout);

		this.maximumConnectionsLabel
				.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "maximumConnections"));
		// The limit of 50 shown in the label is written separately from setMaximum below, so the
		// two must be changed together.
		this.maximumConnectionsLimitLabel.setText("(" + DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "maximumConnectionsLimit")
				+ " " + 50 + ")");
		this.maximumConnectionsSelector.setMinimum(1);
		this.maximumConnectionsSelector.setMaximum(50);
		// The spin box clamps the value to its range. For example, a stored 80 is shown as 50, and
		// saving then writes 50 and takes the connection-rebuild path.
		this.maximumConnectionsSelector.setValue(primaryServer.getMaximumConnections());
		// The handler is called directly because its signal is not connected yet; this sets the
		// warning for the loaded value.
		maximumConnectionsSelectorValueChanged();

		this.changeCredentialsButton.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);
		this.changeCredentialsButton
				.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "changeCredentials"));

		QHBoxLayout changeCredentialsLayout = new QHBoxLayout();
		changeCredentialsLayout.addWidget(this.changeCredentialsButton);
		changeCredentialsLayout.addStretch();
		changeCredentialsLayout.setMargin(0);
		changeCredentialsLayout.setSpacing(0);
		changeCredentialsLayout.setWidgetSpacing(0);

		this.changeCredentialsFrame.setLayout(changeCredentialsLayout);

		// setup throttle
		this.throttleLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "throttleBandwidth"));

		this.throttleValueSpinBox.setRange(100, Integer.MAX_VALUE);
		this.throttleValueSpinBox.setSingleStep(100);
		// Values below 100, including 0, are shown as 100 to fit the range, so any save writes at
		// least 100 even when throttling is off.
		this.throttleValueSpinBox.setValue(Math.max(100, primaryServer.getThrottledRateInKbps()));

		if (primaryServer.isBandwidthThrottled()) {
			this.throttleEnabledCheckBox.setChecked(true);
			this.throttleValueSpinBox.setEnabled(true);
		} else {
			this.throttleEnabledCheckBox.setChecked(false);
			this.throttleValueSpinBox.setEnabled(false);
			this.throttleUnitsLabel.setEnabled(false);
		}

		QHBoxLayout throttleLayout = new QHBoxLayout();
		throttleLayout.addWidget(this.throttleEnabledCheckBox);
		this.throttleValueSpinBox.setFixedWidth(75);
		throttleLayout.addWidget(this.throttleValueSpinBox);
		
		this.throttleUnitsLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "kbps"));
		throttleLayout.addWidget(this.throttleUnitsLabel);
		throttleLayout.addStretch();

		this.throttleFrame.setLayout(throttleLayout);

		// Grid rows, from top to bottom: port, connection limit, warning, throttle, credentials,
		// and then an empty label.
		QGridLayout gridLayout = new QGridLayout();

		int currentRow = 0;
		gridLayout.addWidget(this.portLabel, currentRow, 0);
		gridLayout.addWidget(this.portFrame, currentRow, 1, 1, 2);
		currentRow++;
		gridLayout.addWidget(this.maximumConnectionsLabel, currentRow, 0);
		gridLayout.addWidget(this.maximumConnectionsSelector, currentRow, 1, 1, 1);
		gridLayout.addWidget(this.maximumConnectionsLimitLabel, currentRow, 2, 1, 2);
		currentRow++;
		gridLayout.addWidget(this.maximumConnectionsWarningLabel, currentRow, 0, 1, 2);
		currentRow++;
		gridLayout.addWidget(this.throttleLabel, currentRow, 0);
		gridLayout.addWidget(this.throttleFrame, currentRow, 1, 1, TABLE_COL_COUNT);
		currentRow++;
		gridLayout.addWidget(this.changeCredentialsFrame, currentRow, 0, 1, TABLE_COL_COUNT);
		currentRow++;
		// The empty label fills the final row, which takes all extra height so that the real rows
		// stay at the top.
		gridLayout.addWidget(new QLabel(), currentRow, 0);

		// remove stretch from all but last row
		for (int i = 0; i < gridLayout.rowCount() - 1; i++) {
			gridLayout.setRowStretch(i, 0);
		}

		// With six rows, rows 0 to 4 get a stretch of 0 and row 5, the filler, gets 100.
		gridLayout.setRowStretch(gridLayout.rowCount() - 1, 100);

		this.setLayout(gridLayout);
	}

	@Override
	public void connectSignals() {
		// Every connection made here has a matching disconnect in disconnectSignals, and the two
		// lists must be kept in step.
		this.portButtonGroup.buttonClicked.connect(this, "portButtonGroupButtonClicked(QAbstractButton)");
		this.maximumConnectionsSelector.valueChanged.connect(this.section, "markDirty()");
		this.maximumConnectionsSelector.valueChanged.connect(this, "maximumConnectionsSelectorValueChanged()");
		this.changeCredentialsButton.clicked.connect(this.changeCredentialsAction.triggered);
		// stateChanged carries the check state as an Integer, which the handler compares with
		// Checked.
		this.throttleEnabledCheckBox.stateChanged.connect(this, "throttleEnabledCheckBoxStateChanged(Integer)");
		this.throttleEnabledCheckBox.stateChanged.connect(this.section, "markDirty()");
		this.throttleValueSpinBox.valueChanged.connect(this.section, "markDirty()");
	}

	@Override
	public void disconnectSignals() {
		this.portButtonGroup.buttonClicked.disconnect(this, "portButtonGroupButtonClicked(QAbstractButton)");
		this.maximumConnectionsSelector.valueChanged.disconnect(this.section, "markDirty()");
		this.maximumConnectionsSelector.valueChanged.disconnect(this, "maximumConnectionsSelectorValueChanged()");
		this.changeCredentialsButton.clicked.disconnect(changeCredentialsAction.triggered);
		this.throttleEnabledCheckBox.stateChanged.disconnect(this, "throttleEnabledCheckBoxStateChanged(Integer)");
		this.throttleEnabledCheckBox.stateChanged.disconnect(this.section, "markDirty()");
		this.throttleValueSpinBox.valueChanged.disconnect(this.section, "markDirty()");
	}

	/**
	 * Any click, even on the button that is already checked, marks the section dirty.
	 */
	private void portButtonGroupButtonClicked(QAbstractButton button) {
		this.section.markDirty();
	}

	@Override
	protected void disposed() {
		// Connections are removed before the base class disposes the panel, so no handler runs on
		// a disposed widget.
		this.disconnectSignals();
		super.disposed();
	}

	/**
	 * The warning appears only above 20: a value of 21 shows it, and 20 clears it.
	 */
	private void maximumConnectionsSelectorValueChanged() {
		if (this.maximumConnectionsSelector.value() > 20) {
			this.maximumConnectionsWarningLabel
					.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "connectionWarning"));
		} else {
			this.maximumConnectionsWarningLabel.clear();
		}
	}

	public void save() {
		// All widget values are read here on the GUI thread, before the work moves off it. The
		// port is parsed from the checked button's label, "443" or "563"; with neither checked the
		// stored port is kept.
		final int sslPort = this.portButtonGroup.checkedButton() == null ? CoreServicesProviderImpl.get().getServerService().getPrimary().getSslPort() : Integer.parseInt(this.portButtonGroup.checkedButton().text());
		final int maximumConnections = this.maximumConnectionsSelector.value();
		final boolean bandwidthThrottled = this.throttleEnabledCheckBox.isChecked();
		final int throttleRateInKbps = this.throttleValueSpinBox.value();
		
		// The server is fetched again inside the task, so every comparison below is made against
		// the stored values at the time the task runs.
		ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
			@Override
			public void run() {
				Server server = CoreServicesProviderImpl.get().getServerService().getPrimary();
				
				// Only a port that differs from the stored one is set and triggers the notice; it
				// is persisted by the save call at the end of this task.
				if(sslPort != server.getSslPort()) {
					server.setSslPort(sslPort);
					
					// This task runs on a background thread, so the helper hands the dialog to the
					// GUI thread.
					informUserAboutPartiallyAppliedPortChange();
				}
				
				// The throttle flag and rate are written every time, whether or not they changed.
				server.setBandwidthThrottled(bandwidthThrottled);
				server.setThrottledRateInKbps(throttleRateInKbps);
				
				// The rate is set before the limiter is enabled, so turning throttling on already
				// uses the new target.
				RateLimiter.INSTANCE.setTargetRateInKbps(throttleRateInKbps);
				RateLimiter.INSTANCE.setEnabled(bandwidthThrottled);
				
				// For example, a stored 10 and a selected 12 take the rebuild path; a selected 10
				// takes the plain save.
				if (maximumConnections != server.getMaximumConnections()) {
					// the maximum connections limit has changed
	
					// update the object
					server.setMaximumConnections(maximumConnections);
					
					// construct a server pool using the new maximum connection
					// limit
					CoreServicesProviderImpl.get().getServerService().saveServerAndUpdateConnections(server);
				} else {
					// save to the disk
					CoreServicesProviderImpl.get().getServerService().saveServer(server);
				}
			}
		});
	}

	/**
	 * The message box is parented to this panel, and its creation is posted to the GUI thread
	 * because the caller runs on a background thread.
	 */
	private void informUserAboutPartiallyAppliedPortChange() {
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			@Override
			public void run() {
				String title = DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "portChangeMoreConnectionsTitle");
				String message = DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "portChangeMoreConnectionsText");
				
				QMessageBox.information(ServerPanel.this, title, message, QMessageBox.StandardButton.Ok);
			}
		});
	}

	/**
	 * Any state other than Checked disables the rate field and its units label.
	 */
	private void throttleEnabledCheckBoxStateChanged(Integer state) {
		if (state.intValue() == Qt.CheckState.Checked.value()) {
			this.throttleValueSpinBox.setEnabled(true);
			this.throttleUnitsLabel.setEnabled(true);
		} else {
			this.throttleValueSpinBox.setEnabled(false);
			this.throttleUnitsLabel.setEnabled(false);
		}
	}
}
