/*
 * Shows one alert at a time in a small panel with a title, a close button and HTML details, for
 * alerts whose level is set to auto-show (NOTIFICATION and ERROR). receiveAlert is connected to
 * the alert manager's alertRaised signal in init. Each shown alert replaces the previous one and
 * restarts a five-second hide timer on the shared scheduled executor. Mouse hover pauses the timer
 * and leaving restarts it, while gaining focus turns auto-hide off until the panel is next hidden.
 */
package com.valtanix.browser.desktop.alert;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBoxLayout;
import com.trolltech.qt.gui.QFocusEvent;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHideEvent;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Popup widget which shows alert information.
 */
public class AlertPopupWidget extends DisplayComponent implements SignalManager {
    private static final Logger log = Logger.getLogger(AlertPopupWidget.class);
    private static final int HIDE_DELAY_SECONDS = 5;
    /**
     * Decides which levels make receiveAlert show the popup; every Level constant has an entry, so
     * the unboxing in receiveAlert never sees null.
     */
    private static Map<Alert.Level, Boolean> levelAutoShowMap = new HashMap<Alert.Level, Boolean>();

    static {
        levelAutoShowMap.put(Alert.Level.DEBUG, false);
        levelAutoShowMap.put(Alert.Level.INFO, false);
        levelAutoShowMap.put(Alert.Level.WARNING, false);
        levelAutoShowMap.put(Alert.Level.NOTIFICATION, true);
        levelAutoShowMap.put(Alert.Level.ERROR, true);
    }
    private static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.ALERTS);

    private QLabel titleLabel;
    private QLabel titleIconLabel;
    private QTextBrowser detailsTextEdit;
    /**
     * Pending hide task, or null before the first schedule; each scheduleHide replaces it.
     */
    private ScheduledFuture<?> hideFuture;
    /**
     * Cleared by focusInEvent and set again by hideEvent; while it is false, scheduleHide does
     * nothing.
     */
    private boolean autoHide = true;
    private Alert currentAlert;

    public AlertPopupWidget() {
        super();
        buildUI();
    }

    @Override
    public void init() {
        super.init();
        connectSignals();
    }

    /**
     * @see SignalManager
     */
    public void connectSignals() {
        Browser.getInstance().getAlertManager().alertRaised.connect(this, "receiveAlert(Alert)");
    }

    /**
     * @see SignalManager
     */
    public void disconnectSignals() {
        Browser.getInstance().getAlertManager().alertRaised.disconnect(this, "receiveAlert(Alert)");
    }

    @Override
    protected void disposed() {
        disconnectSignals();
        super.disposed();
    }

    /**
     * Builds the user interface.
     */
    private void buildUI() {
        if (log.isDebugEnabled()) log.debug("Building interface");
        setObjectName("alertPanelWidget");
        setStyleSheet(STYLESHEET);
        setFocusPolicy(Qt.FocusPolicy.ClickFocus);

        /**
         * Build layout.
         */
        QVBoxLayout layout = new QVBoxLayout();
        setLayout(layout);
        // SetFixedSize makes the panel take its size from the layout's size hint, so it grows and
        // shrinks with the title and details.
        layout.setSizeConstraint(QLayout.SizeConstraint.SetFixedSize);
        layout.setContentsMargins(0, 0, 0, 0);
        layout.setMargin(0);
        layout.setSpacing(0);

        QFrame frame = new QFrame();
        frame.setObjectName("titleFrame");
        QBoxLayout headerLayout = new QHBoxLayout();
        frame.setLayout(headerLayout);
        layout.addWidget(frame);

        titleIconLabel = new QLabel();
        headerLayout.addWidget(titleIconLabel);
        titleLabel = new QLabel();
        titleLabel.setObjectName("titleLabel");
        // The large stretch factor lets the title take the free header width, which pushes the
        // close button to the right edge.
        headerLayout.addWidget(titleLabel, 1000, new Qt.Alignment(Qt.AlignmentFlag.AlignLeft));

        QPushButton button = new QPushButton();
        button.setFlat(true);
        button.setObjectName("closeButton");
        button.setIcon(new QIcon(new QPixmap("classpath:icons/icon_close_xgrey_16x16.png")));
        // The flat close button hides the popup, which also fires hideEvent and turns auto-hide
        // back on.
        button.released.connect(this, "hide()");
        headerLayout.addWidget(button);

        detailsTextEdit = new QTextBrowser() {
            @Override
            protected void showEvent(QShowEvent event) {
                // make the textbrowser grow to display all details  
                setMaximumHeight(document().size().toSize().height() + 10);
                super.showEvent(event);
            }

            public void alertAnchorClicked(QUrl link) {
                // do nothing  
            }
        };
        detailsTextEdit.setObjectName("detailsTextEdit");
        detailsTextEdit.setReadOnly(true);
        // Link clicks go to the empty alertAnchorClicked, and setOpenLinks(false) stops the
        // browser from following them, so clicking a link leaves the details text in place.
        detailsTextEdit.anchorClicked.connect(detailsTextEdit, "alertAnchorClicked(QUrl)");
        detailsTextEdit.setOpenLinks(false);
        layout.addWidget(detailsTextEdit);
    }

    /**
     * Receives an alert to display.
     */
    private void receiveAlert(Alert alert) {
        try {
            // Levels mapped to false are ignored here; the alert still reaches the list panel
            // through that panel's own connection.
            if (levelAutoShowMap.get(alert.getLevel())) {
                // Cancel the previous alert's timer before replacing the contents, so it cannot
                // hide the new alert early.
                cancelHide();
    
                currentAlert = alert;
                titleLabel.setText(alert.getShortDescription());
                detailsTextEdit.setHtml(alert.getDetails());
                show();
                scheduleHide();
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Cancels the hiding of the popup window.
     */
    private void cancelHide() {
        if (hideFuture != null) {
            // cancel(false) does not interrupt a hide that is already running; it only stops one
            // that has not started.
            hideFuture.cancel(false);
        }
    }

    /**
     * Schedules the popup to be hidden in x seconds.
     */
    private void scheduleHide() {
        if (autoHide) {
            cancelHide();
            // The task runs on an executor thread, so the hide is handed to the GUI thread with
            // invokeAndWait.
            hideFuture = CoreServicesProviderImpl.get().getScheduledExecutor().schedule(new Runnable() {
                public void run() {
                    QCoreApplication.invokeAndWait(new Runnable() {
                        public void run() {
                            AlertPopupWidget.this.hide();
                        }
                    });
                }
            }, HIDE_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void enterEvent(QEvent event) {
        cancelHide();
        super.enterEvent(event);
    }

    @Override
    protected void leaveEvent(QEvent event) {
        // Restarts the countdown when the pointer leaves; this has no effect while focus has
        // turned auto-hide off.
        scheduleHide();
    }

    @Override
    protected void focusInEvent(QFocusEvent event) {
        // pause auto hide when we get focus
        cancelHide();
        // Auto-hide stays off even through later leaveEvent calls, until hideEvent turns it back
        // on.
        autoHide = false;
        super.focusInEvent(event);
    }

    @Override
    protected void hideEvent(QHideEvent event) {
        // resume auto hide after the window is hidden
        autoHide = true;
        super.hideEvent(event);
    }
}
