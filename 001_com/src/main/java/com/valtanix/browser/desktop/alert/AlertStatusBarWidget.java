/*
 * Provides a status-bar button, labelled from the global message bundle, that opens the alerts
 * list tab through the browser's action processor when clicked. init connects alertRaised to
 * modelChanged, which sets the button's text again from the same bundle key for every raised
 * alert.
 */
package com.valtanix.browser.desktop.alert;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;

import org.apache.log4j.Logger;

/**
 * Status bar button which opens the alerts list.
 */
public class AlertStatusBarWidget extends DisplayComponent {
    private static final Logger log = Logger.getLogger(AlertStatusBarWidget.class);
    private QPushButton button;

    public AlertStatusBarWidget() {
        super();
        buildUI();
    }

    @Override
    protected void init() {
        Browser.getInstance().getAlertManager().alertRaised.connect(this, "modelChanged()");
        super.init();
    }

    @Override
    protected void disposed() {
        super.disposed();
    }

    public void buildUI() {
        if (log.isDebugEnabled())
            log.debug("Building interface");

        QHBoxLayout layout = new QHBoxLayout();
        setLayout(layout);
        layout.setWidgetSpacing(0);
        layout.setMargin(0);

        button = new QPushButton(this);
        button.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "alerts"));
        button.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "openAlertsList"));
        button.clicked.connect(this, "clickedButton()");
        layout.addWidget(button);
    }

    public void clickedButton() {
        // The action targets whichever main window is active when the button is clicked.
        OpenAlertsTabAction action = new OpenAlertsTabAction(BrowserMainWindow.getActiveMainWindow());
        Browser.getInstance().getActionProcessor().processAction(action);
    }

    public void modelChanged() {
        // The text is reloaded from the same key each time, so the label does not change with the
        // number of alerts.
        button.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "alerts"));
    }
}
