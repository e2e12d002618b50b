/*
 * Shows the shared connection model as a row of status-bar icons: connection state, SSL state and
 * compression. buildUI creates the three labels and paints them from the model's current values.
 * init connects the model's dataChanged signal and the owner's font-size signal, and disposed
 * undoes exactly those connections. modelDataChanged reads the model's getters and repaints the
 * labels on the GUI thread. A click opens the alerts tab only while the model reports an error
 * with no connection.
 */
package com.valtanix.browser.desktop.nntp;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.alert.OpenAlertsTabAction;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.MouseableLabel;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPixmap;

import org.apache.log4j.Logger;

/**
 * A status bar widget that shows connection status to Usenet server.
 */
@SuppressWarnings("unused")
public class ConnectionInfoStatusBarWidget extends DisplayComponent implements SignalManager {

    private static final Logger log = Logger.getLogger(ConnectionInfoStatusBarWidget.class);

    /**
     * Loaded once from the classpath and shared by every instance of the widget.
     */
    private static final QPixmap CONNECTED_PIXMAP = new QPixmap("classpath:icons/mimo_connected_16x16.png");
    private static final QPixmap DISCONNECTED_PIXMAP = new QPixmap("classpath:icons/mimo_disconnected_16x16.png");
    private static final QPixmap GIGANEWS_ACCELERATOR_PIXMAP = new QPixmap("classpath:icons/mimo_gn_accelerator_20x16.png");
    private static final QPixmap SSL_ENABLED_PIXMAP = new QPixmap("classpath:icons/icon_sslenabled_lock_16x16.png");
    private static final QPixmap SSL_DISABLED_PIXMAP = new QPixmap("classpath:icons/icon_ssldisabled_lockunlocked_16x16.png");
    private static final QPixmap WARNING_SIGN_PIXMAP = new QPixmap("classpath:icons/icon_error_warningsignred_16x16.png");

    /**
     * The singleton, so every status-bar widget shows the same state.
     */
    private final ConnectionInfoModel model = ConnectionInfoModel.getInstance();

    private MouseableLabel connectLabel;
    private MouseableLabel sslLabel;
    private MouseableLabel giganewsAcceleratorLabel;

    /**
     * Supplied by the owner and shared with its other components. connectSignals and
     * disconnectSignals dereference it, so it must not be null.
     */
    private QSignalEmitter.Signal1<Integer> textDisplaySizeChanged;

    public ConnectionInfoStatusBarWidget(QSignalEmitter.Signal1<Integer> textDisplaySizeChanged) {
        // buildUI runs before the field below is assigned. It must not use textDisplaySizeChanged,
        // which would still be null at that point.
        buildUI();
        this.textDisplaySizeChanged = textDisplaySizeChanged;
    }

    @Override
    protected void init() {
        // The parent's init runs first, then the signals are wired.
        super.init();
        connectSignals();
    }

    public void connectSignals() {
        // The slot is named by string, so the text must match modelDataChanged's exact name and
        // empty parameter list.
        model.dataChanged.connect(this, "modelDataChanged()");

        textDisplaySizeChanged.connect(connectLabel, "changeFontSize(int)");
        textDisplaySizeChanged.connect(sslLabel, "changeFontSize(int)");
        textDisplaySizeChanged.connect(giganewsAcceleratorLabel, "changeFontSize(int)");
    }

    /**
     * Mirrors connectSignals one for one. Any connection added there needs a matching disconnect
     * here.
     */
    public void disconnectSignals() {
        model.dataChanged.disconnect(this, "modelDataChanged()");

        textDisplaySizeChanged.disconnect(connectLabel, "changeFontSize(int)");
        textDisplaySizeChanged.disconnect(sslLabel, "changeFontSize(int)");
        textDisplaySizeChanged.disconnect(giganewsAcceleratorLabel, "changeFontSize(int)");
    }

    @Override
    protected void disposed() {
        // The model is a singleton that outlives this widget, so its signal is detached here and
        // no longer calls into a disposed widget.
        disconnectSignals();
    }

    public void buildUI() {

        if (log.isDebugEnabled())
            log.debug("Building interface");

        QHBoxLayout flayout = new QHBoxLayout();
        setLayout(flayout);

        // Five pixels between icons and no outer margin.
        flayout.setWidgetSpacing(5);
        flayout.setMargin(0);

        // connect/disconnect icon
        connectLabel = new MouseableLabel();
        flayout.addWidget(connectLabel);

        // SSL icon
        sslLabel = new MouseableLabel();
        flayout.addWidget(sslLabel);

        // compression icon, hidden until compression is reported as supported
        giganewsAcceleratorLabel = new MouseableLabel();
        flayout.addWidget(giganewsAcceleratorLabel);

        // Hidden until the model reports compression; modelDataChanged shows or hides this label
        // to match the model.
        giganewsAcceleratorLabel.hide();

        // Paints the initial state. The repaint is posted to the GUI thread, so the icons change
        // on a later event-loop pass, not inside the constructor.
        modelDataChanged();
    }

    // launched on click
    public void clickedButton() {

        // check if there are any errors that have occurred
        // if so, launch alert tab

        if (!model.isConnected() && model.isError()) {
            // Reached only when the model reports an error and no connection. A click in any other
            // state does nothing.
            OpenAlertsTabAction action = new OpenAlertsTabAction(BrowserMainWindow.getActiveMainWindow());
            Browser.getInstance().getActionProcessor().processAction(action);
        }
    }

    /**
     * Can be called from any thread. The actual repaint is always posted to the GUI thread.
     */
    private void modelDataChanged() {
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
            public void run() {
                // Any exception is logged and swallowed, so a failed repaint does not escape the
                // posted runnable.
                try {

                    if (model.isConnected()) {
                        connectLabel.setPixmap(CONNECTED_PIXMAP);
                        connectLabel.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "connected"));

                        // The SSL state is shown only while connected. The disconnected branch
                        // hides this label whatever the model's SSL flag says.
                        if (model.isSslActive()) {
                            sslLabel.setPixmap(SSL_ENABLED_PIXMAP);
                            sslLabel.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "sslActive"));
                        } else {
                            sslLabel.setPixmap(SSL_DISABLED_PIXMAP);
                            sslLabel.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "sslInactive"));
                        }
                        // Shown again here because the disconnected branch hides it.
                        sslLabel.show();

                        if (model.isCompressionSupported()) {
                            giganewsAcceleratorLabel.setPixmap(GIGANEWS_ACCELERATOR_PIXMAP);
                            giganewsAcceleratorLabel.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "compressionSupported"));
                            giganewsAcceleratorLabel.show();
                        } else {
                            giganewsAcceleratorLabel.hide();
                        }
                    } else {

                        // An error replaces the plain disconnected icon with the warning sign. The
                        // tooltip below uses the same "disconnected" text in both cases.
                        if (model.isError()) {
                            connectLabel.setPixmap(WARNING_SIGN_PIXMAP);

                        } else {
                            connectLabel.setPixmap(DISCONNECTED_PIXMAP);
                        }

                        connectLabel.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "disconnected"));

                        // While disconnected, both the SSL and compression labels are hidden,
                        // whatever the model's SSL and compression flags say.
                        sslLabel.hide();
                        giganewsAcceleratorLabel.hide();
                    }
                } catch(Exception e) {
                    log.error("", e);
                }
            }
        });
    }
}
