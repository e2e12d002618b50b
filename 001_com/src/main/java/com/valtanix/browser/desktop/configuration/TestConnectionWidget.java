/*
 * Lets the user check a username and password against the primary server before the configuration
 * is accepted. The setters store the values, and they enable the test button only when both values
 * are non-blank. A click trims the values, shows a pending state and schedules a background task.
 * That task opens an SSL pipelining client, polls its status and runs license verification once
 * the client is ACTIVE. Each outcome posts its icon and text back to the GUI thread, where success
 * emits connectionValidated and enables acceptWidget. The optional DisablingListener is disabled
 * while a test runs and re-enabled by every outcome.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.alert.AlertManager;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.server.Server;
import com.valtanix.browser.startup.LicenseVerifier;
import com.valtanix.browser.startup.LicenseVerifyResult;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.Client.Status;
import com.valtanix.nntp.protocol.PipeliningClientFactory;
import com.valtanix.nntp.protocol.SSLConnectionFactory;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TestConnectionWidget extends QFrame implements SignalManager {

  private static final Logger log = Logger.getLogger(TestConnectionWidget.class);

  /**
   * Emitted on the GUI thread once the connection is ACTIVE and the license allows running, just
   * before acceptWidget is enabled and focused.
   */
  public final QSignalEmitter.Signal0 connectionValidated = new QSignalEmitter.Signal0();

  private final QPushButton testButton;
  private final QLabel statusIcon;
  private final QLabel statusText;
  /**
   * Supplied by the caller; this class only ever enables and focuses it, after a successful test.
   */
  private final QWidget acceptWidget;
  /**
   * May be null; every use below is null-checked.
   */
  private DisablingListener listener;
  private String username;
  private String password;
  /**
   * Set on the executor thread as soon as the client reaches ACTIVE, even if license validation
   * then refuses to run; getCredentials reads it.
   */
  public UserCredentials credentials;
  /**
   * Written on the executor thread before the GUI runnables that read it are posted.
   */
  private LicenseVerifyResult licenseResult;
  private AlertManager alertManager;
  
  public TestConnectionWidget(QWidget parent, QWidget acceptWidget, AlertManager alertManager, DisablingListener listener) {
    super(parent);

    this.listener = listener;    
    setObjectName("testConnectionWidget");
    
    this.acceptWidget = acceptWidget;
    
    testButton = new QPushButton();
    testButton.setObjectName("testButton");
    statusIcon = new QLabel();
    statusIcon.setObjectName("statusIcon");
    statusText = new QLabel();
    statusText.setObjectName("statusText");
    
    this.alertManager = alertManager;
    
    // Signals are connected before buildUI; disposed() disconnects the same two slots.
    connectSignals();
    
    buildUI();    
  }

  public void buildUI() {    
    testButton.setText(DisplayMessageService
        .getString(Bundle.CONFIGURATION, "testConnection"));
    // Starts disabled; updateTestButton enables it once both username and password are non-blank.
    testButton.setEnabled(false);
    
    QHBoxLayout horizontalLayout = new QHBoxLayout();
    horizontalLayout.setMargin(0);
    horizontalLayout.setSpacing(0);
    horizontalLayout.setWidgetSpacing(5);

    horizontalLayout.addWidget(statusIcon);
    horizontalLayout.setStretchFactor(statusIcon, 0);
    statusText.setWordWrap(true);
    statusText.setMinimumWidth(200);
    horizontalLayout.addWidget(statusText);
    horizontalLayout.setStretchFactor(statusText, 1);
    horizontalLayout.setAlignment(WidgetUtils.CENTER_ALIGNMENT);
    
    QWidget container = new QWidget();
    container.setLayout(horizontalLayout);
    
    QVBoxLayout verticalLayout = new QVBoxLayout();
    verticalLayout.setMargin(0);
    verticalLayout.setSpacing(0);
    verticalLayout.setWidgetSpacing(5);
    verticalLayout.addWidget(testButton);
    verticalLayout.setStretchFactor(testButton, 0);
    verticalLayout.setAlignment(WidgetUtils.TOP_LEFT_ALIGNMENT);
    verticalLayout.addWidget(container);
    verticalLayout.setStretchFactor(horizontalLayout, 0);
    
    this.setLayout(verticalLayout);
  }

  @Override
  public void connectSignals() {
    // Slots are bound by signature string, so renaming testConnection or visitUrl means changing
    // these strings and the ones in disconnectSignals.
    testButton.clicked.connect(this, "testConnection(Boolean)");
    // Fires when the user clicks an anchor that the license branches put into statusText.
    statusText.linkActivated.connect(this, "visitUrl(String)");
  }

  @Override
  public void disconnectSignals() {
    testButton.clicked.disconnect(this, "testConnection(Boolean)");
    statusText.linkActivated.disconnect(this, "visitUrl(String)");
  }  
  
  /**
   * Passes the clicked link to the desktop's default handler; the boolean result of openUrl is
   * ignored.
   */
  private void visitUrl(String url) {
    QDesktopServices.openUrl(new QUrl(url));
  }
  
  @Override
  protected void disposed() {
    disconnectSignals();
    super.disposed();
  }

  /**
   * Runs on the GUI thread and returns before any connection attempt, because the network work is
   * scheduled on the shared executor.
   */
  public void testConnection(Boolean checked) {

    // The originals are kept only to log whether trimming changed anything; trimToEmpty turns null
    // into an empty string, which the blank check below then rejects.
    String originalUsername = username;
    String originalPassword = password;

    // trim whitespace
    username = StringUtils.trimToEmpty(username);
    password = StringUtils.trimToEmpty(password);

    if (log.isDebugEnabled()) {
      if (originalUsername != null && !originalUsername.equals(username)) {
        log
            .debug(String
                .format(
                    "We stripped whitespace off of the username.  Was \"%s\", now is \"%s\"",
                    originalUsername, username));
      }
      if (originalPassword != null && !originalPassword.equals(password)) {
        // Only the fact of a change is logged for the password, never its value.
        log.debug("We stripped whitespace off of the password.");
      }
    }

    // Blank values end the test without any message; updateTestButton keeps the button disabled in
    // that state.
    if (!(StringUtils.isNotBlank(username) && StringUtils
        .isNotBlank(password))) {
      return;
    }

    // Keeps a second test from being scheduled while this one runs; within this method only the
    // invalid-credentials branch re-enables it, and otherwise a setter call does so through
    // updateTestButton.
    testButton.setDisabled(true);
    
    if (listener != null) {
      listener.disable();
    }

    statusIcon
        .setPixmap(new QPixmap("classpath:icons/icon_statuspending_clock_16x16.png"));
    statusText.setText(DisplayMessageService.getString(Bundle.CONFIGURATION,
        "testingConnection"));

    // A delay of 0 runs the task as soon as an executor thread is free; the task reads the
    // username and password fields when it runs, not when it is scheduled.
    CoreServicesProviderImpl.get().getScheduledExecutor().schedule(new Runnable() {

      @Override
      public void run() {

        Server server = CoreServicesProviderImpl.get().getServerService()
            .getPrimary();

        log.info(MessageFormat.format("Testing connection to {0}:{1}", server
            .getHost(), server.getSslPort()));

        // The test always goes to the primary server's SSL port.
        SSLConnectionFactory connFactory = new SSLConnectionFactory(server
            .getHost(), server.getSslPort());

        UserCredentials userCredentials = new UserCredentials(username,
            password);

        PipeliningClientFactory clientFactory = new PipeliningClientFactory(
            connFactory, userCredentials);

        Client testConnectionClient = clientFactory.createClient();

        // start() returns the first status, and the loop below polls getStatus until the client
        // leaves BLOCKED and CONNECTING.
        Status status = testConnectionClient.start();

        // wait up to 15 seconds for the client to leave the blocked/connecting state
        int sleepSeconds = 15;
        // The post-decrement tests the count before lowering it, so with 15 the body runs for the
        // counts 15 down to 1, which gives at most 15 one-second sleeps.
        while (sleepSeconds-- > 0 && (status == Status.BLOCKED || status == Status.CONNECTING)) {
          
          try {
            log.warn("Sleeping for 1 second while we wait for the auth command to come back.");
            // An interruption is logged, and polling goes on with the next status read.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            log.error("Interrupted while waiting for auth connection to come back");
          }
          status = testConnectionClient.getStatus();
        }

        // A client still BLOCKED or CONNECTING after the wait falls into the default branch and is
        // reported as invalid credentials.
        if (status == Status.BLOCKED || status == Status.CONNECTING) {
          log.error("The client was still status = " + status + ".  Expect things to go kaboom.");
        }
        
        log.debug("Client status after creation = " + status);
        switch(status) {
          
          // Only ACTIVE counts as a working connection; license verification runs here on the
          // background thread before any GUI update is posted.
          case ACTIVE:
            credentials = userCredentials;

            licenseResult = LicenseVerifier.validateUserAndVersion(
                userCredentials, DisplayMessageService.getInstance());

            // If the license refuses, the listener is re-enabled but acceptWidget stays disabled,
            // and the message becomes a link when the result carries a URL.
            if (!licenseResult.isCanRun()) {

              log.info("License not validated");
              // Widgets are only touched inside runnables posted to the GUI thread.
              ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {

                @Override
                public void run() {

                  if (listener != null) {
                    listener.enable();
                  }
                  statusIcon
                      .setPixmap(new QPixmap(
                          "classpath:icons/icon_error_warningsignred_16x16.png"));

                  // The anchor makes statusText emit linkActivated, which visitUrl then opens.
                  if (!StringUtils.isBlank(licenseResult.getUrl())) {
                    statusText.setText(String.format(
                        "<a href=\"%s\">%s</a>", licenseResult.getUrl(),
                        licenseResult.getMessage()));
                  } else {
                    statusText.setText(licenseResult.getMessage());
                  }
                }

              });
            } else {

              log.info("Connection validated");
              ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {

                @Override
                public void run() {
                  statusIcon
                      .setPixmap(new QPixmap(
                          "classpath:icons/icon_statusdone_checkmarkgreen_16x16.png"));
                  statusText.setText(DisplayMessageService.getString(
                      Bundle.CONFIGURATION, "connectionVerified"));

                  connectionValidated.emit();
                  acceptWidget.setDisabled(false);
                  acceptWidget.setFocus();
                  if (listener != null) {
                    listener.enable();
                  }

                  // A license notice that needs display replaces the connectionVerified text set
                  // above, while the check-mark icon stays.
                  if (licenseResult.isNeedsDisplay()) {
                    if (!StringUtils.isBlank(licenseResult.getUrl())) {
                      statusText.setText(String.format(
                          "<a href=\"%s\">%s</a>", licenseResult.getUrl(),
                          licenseResult.getMessage()));
                    } else {
                      statusText.setText(licenseResult.getMessage());
                    }
                  }
                }

              });

            }
            break;
          // Any other status, including one still BLOCKED or CONNECTING, is shown as invalid
          // credentials, and the test button is re-enabled so the user can try again.
          default:

            log
                .info("Connection invalid.  Returned client status = " + status);
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {

              @Override
              public void run() {
                if (listener != null) {
                  listener.enable();
                }
                testButton.setEnabled(true);
                statusIcon
                    .setPixmap(new QPixmap(
                        "classpath:icons/icon_error_warningsignred_16x16.png"));
                statusText.setText(DisplayMessageService.getString(
                    Bundle.CONFIGURATION, "invalidCredentials"));
              }

            });
            break;
        }

        // Runs after whichever GUI update was posted, though that update may not have run yet.
        testConnectionClient.shutdown();
      }

    }, 0, TimeUnit.SECONDS);
  }

  /**
   * Each setter clears the last status and re-evaluates the button, so editing a field after a
   * test wipes its result message.
   */
  public void setUsername(String username) {
    this.username = username;
    if (log.isDebugEnabled()) {
      log.debug("Username: " + username);
    }
    updateTestButton();
  }

  public void setPassword(String password) {
    this.password = password;
    if (log.isDebugEnabled()) {
      // Only the length is logged, never the password itself.
      log.debug("Password changed: length = " + (password == null ? "Null"
          : password.length()));
    }
    updateTestButton();
  }

  private void updateTestButton() {
    // A whitespace-only value counts as blank here, which matches the trimmed check in
    // testConnection.
    if (StringUtils.isNotBlank(this.username)
        && StringUtils.isNotBlank(this.password)) {
      testButton.setEnabled(true);
    } else {
      testButton.setEnabled(false);
    }
    statusIcon.clear();
    statusText.clear();
  }

  /**
   * Null until a test has reached ACTIVE.
   */
  public UserCredentials getCredentials() {
    return this.credentials;
  }

  /**
   * Null until a test has reached ACTIVE and license verification has run.
   */
  public LicenseVerifyResult getLicenseResult() {
    return this.licenseResult;
  }
}
